/*
 * Stores when the shift began; shiftStart stays 0 until init() stamps the current milliseconds.
 */
package com.fushi.business.base

/** 交接班：记录当前班次的开始时间 */
object HandoverManager {
    var shiftStart = 0L
        private set

    fun init() {
        shiftStart = System.currentTimeMillis()
    }
}
