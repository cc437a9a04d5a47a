/*
 * Owns the IO scope for takeaway notification work; close() cancels it for good, so anything
 * launched in it afterwards is cancelled at once.
 */
package com.fushi.business.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

object WaimaiNotificationManager {
    /** 外卖通知运行的协程作用域 */
    private val notificationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun close() {
        notificationScope.cancel()
    }
}
