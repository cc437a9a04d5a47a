/*
 * Owns the Default-dispatcher scope for toast work; clearCoroutineScope cancels it for good, so
 * later launches in it are cancelled at once.
 */
package com.fushi.views.toast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

object ToastManager {
    /** 提示消息运行的协程作用域 */
    private val toastScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun clearCoroutineScope() {
        toastScope.cancel()
    }
}
