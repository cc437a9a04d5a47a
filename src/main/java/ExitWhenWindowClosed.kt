/*
 * Ends the process with status 0 once the main-window flag turns false, first removing the finish
 * listener; snapshotFlow checks the starting value and then each change.
 */
import com.fushi.views.FSWindowManager
import androidx.compose.runtime.snapshotFlow
import com.sun.javafx.application.PlatformImpl

import kotlin.system.exitProcess

//主窗口已不存在时移除监听并且关闭程序
suspend fun exitWhenWindowClosed(finishListener: AppFinishListener) {
    if (!FSWindowManager.windowExist.value) {
        PlatformImpl.removeListener(finishListener)
        exitProcess(0)
    }
}

// 持续观察主窗口是否存在，每次变化都检查一次是否需要退出
suspend fun observeWindowExist(finishListener: AppFinishListener) {
    snapshotFlow { FSWindowManager.windowExist.value }.collect { exitWhenWindowClosed(finishListener) }
}
