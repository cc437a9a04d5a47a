import com.fushi.business.base.state.GlobalStateManager
import com.fushi.localservice.localDateBaseScope
import com.fushi.views.FSWindowManager
import com.fushi.views.swingdialog.SwingLayerDialogManager
import java.awt.Frame
import java.awt.event.WindowEvent
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import kotlinx.coroutines.isActive
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/** The program's main window, launched as main() launches it; no test here lets it exit. */
class MainWindowTest {
    companion object {
        private lateinit var window: Frame

        @BeforeClass
        @JvmStatic
        fun launch() {
            // A daemon thread, so the running application never keeps the test JVM from ending.
            thread(isDaemon = true) { launchApplication(AppFinishListener()) }
            // The window is null or hidden until the program shows it. After 30 s, waitUntil
            // throws IllegalStateException and no test here runs.
            waitUntil(30) { FSWindowManager.window?.isShowing == true }
            window = FSWindowManager.window!!
        }
    }

    @Test
    fun declinedExitKeepsTheDatabaseScopes() {
        // The closing handler runs on the EDT. invokeAndWait returns only after it has opened its
        // question dialog, which the assert then sees.
        SwingUtilities.invokeAndWait { window.dispatchEvent(WindowEvent(window, WindowEvent.WINDOW_CLOSING)) }
        assertTrue(SwingLayerDialogManager.dialogs.isNotEmpty())
        // the question is left unanswered, as when it is declined
        SwingLayerDialogManager.clearAllDialogs()
        assertTrue(localDateBaseScope.isActive)
    }

    @Test
    fun minimizingAMaximizedWindowMinimizes() {
        var minimized = false
        SwingUtilities.invokeAndWait {
            // Both state bits are set: ICONIFIED 1 | MAXIMIZED_BOTH 6 = 7, coming from old state
            // 6.
            val state = Frame.ICONIFIED or Frame.MAXIMIZED_BOTH
            window.dispatchEvent(WindowEvent(window, WindowEvent.WINDOW_STATE_CHANGED, Frame.MAXIMIZED_BOTH, state))
            // Read inside the same EDT task, before normalize() resets it.
            minimized = GlobalStateManager.state.stateFlow.value
            // back to normal before any recomposition sees the minimized state
            GlobalStateManager.state.normalize()
        }
        assertTrue(minimized)
    }
}
