/*
 * Holds the server base URL; updateHostUrlDomain reads host.<env>, keeps the current URL when that
 * property is unset, and trims trailing slashes.
 */
package com.fushi.business.base.config

/** 服务器地址，按环境取自系统属性 host.<env> */
object HostConfig {
    var hostUrl = "http://localhost:8090"
        private set

    fun updateHostUrlDomain(env: String) {
        hostUrl = System.getProperty("host.$env", hostUrl).trimEnd('/')
    }
}
