/*
 * Owns the IO scope for voice playback; clear() cancels it for good, and anything launched in it
 * afterwards is cancelled at once.
 */
package com.fushi.audio

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

object AudioPlayManager {
    /** 语音播放运行的协程作用域 */
    private val audioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun clear() {
        audioScope.cancel()
    }
}
