/*
 * Holds app-wide flags as StateFlows in one GlobalState. stateFlow means minimized: minimize()
 * sets it and normalize() clears it. loginFlow starts false and enableSubWinFlow starts true.
 */
package com.fushi.business.base.state

import kotlinx.coroutines.flow.MutableStateFlow

/** 全局状态：窗口是否最小化、是否已登录、副屏是否启用 */
object GlobalStateManager {
    val state = GlobalState()

    class GlobalState {
        val stateFlow = MutableStateFlow(false)
        val loginFlow = MutableStateFlow(false)
        val enableSubWinFlow = MutableStateFlow(true)

        fun normalize() {
            stateFlow.value = false
        }

        fun minimize() {
            stateFlow.value = true
        }
    }
}
