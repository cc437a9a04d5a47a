package com.fushi.business.base

/** 运行环境，取自系统属性 env，默认 release */
object DesktopEnvironment {
    /**
     * Set with -Denv=<name>. Without that property the result is always "release".
     */
    fun getEnv(): String = System.getProperty("env", "release")
}
