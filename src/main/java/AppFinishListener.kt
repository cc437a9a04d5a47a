/*
 * Handles the JavaFX platform exit callback by calling cancelAllSupervisorJob and ignores idle
 * notifications.
 */
import com.sun.javafx.application.PlatformImpl

class AppFinishListener : PlatformImpl.FinishListener {
    override fun idle(implicitExit: Boolean) {
        // 无需操作
    }

    override fun exitCalled() {
        // 关闭整个程序取消协程
        cancelAllSupervisorJob()
    }

}
