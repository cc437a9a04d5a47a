/*
 * UI and state tests for the windowed shell: the exit confirmation popup, the start page's
 * buttons, the tray click and Measurement's event log. The tests read and change global singletons
 * (GlobalStateManager.state, SwingLayerDialogManager, Measurement), so what each test checks
 * depends on these shared objects.
 */
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.fushi.business.base.state.GlobalStateManager
import com.fushi.business.base.view.SwingLayerDialogs
import com.fushi.business.base.view.openExitConfirmPopup
import com.fushi.logging.Measurement
import com.fushi.views.FSWindowManager
import com.fushi.views.swingdialog.SwingLayerDialogManager
import java.awt.Frame
import java.awt.Label
import java.awt.event.MouseEvent
import moe.tlaster.precompose.LocalWindow
import moe.tlaster.precompose.PreComposeApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class WindowShellTest {
    @Test
    fun exitQuestionConfirmsCancelsAndClears() = runComposeUiTest {
        var confirmed = 0
        // SwingLayerDialogs renders the popups that openExitConfirmPopup opens; noWindowScope
        // throws if its window is read.
        setContent { SwingLayerDialogs(noWindowScope) }
        openExitConfirmPopup { confirmed++ }
        onNodeWithText("取消").performClick()
        // Cancelling closes the popup without running the callback.
        onNodeWithText("确定退出程序吗？").assertDoesNotExist()
        openExitConfirmPopup { confirmed++ }
        onNodeWithText("确定").performClick()
        onNodeWithText("确定退出程序吗？").assertDoesNotExist()
        // Confirming runs the callback exactly once.
        assertEquals(1, confirmed)
        openExitConfirmPopup { confirmed++ }
        onNodeWithText("确定退出程序吗？").assertExists()
        // clearAllDialogs closes the open popup without running its callback, so the count stays
        // at 1.
        SwingLayerDialogManager.clearAllDialogs()
        onNodeWithText("确定退出程序吗？").assertDoesNotExist()
        assertEquals(1, confirmed)
    }

    @Test
    fun startPageOpensRequestLogAndSignsInAndOut() = runComposeUiTest {
        // PreComposeApp reads the AWT window of the program's main window
        setContent { CompositionLocalProvider(LocalWindow provides Frame()) { PreComposeApp { App() } } }
        onNodeWithText("请求日志").performClick()
        assertTrue(FSWindowManager.showRequestLogWindow.value)
        onNodeWithText("登录").performClick()
        assertTrue(GlobalStateManager.state.loginFlow.value)
        onNodeWithText("退出登录").performClick()
        assertFalse(GlobalStateManager.state.loginFlow.value)
    }

    @Test
    fun trayClickNormalizesMinimizedWindow() {
        GlobalStateManager.state.minimize()
        // A single click, with click count 1, on a plain AWT label.
        NormalizeOnClick(GlobalStateManager).mouseClicked(MouseEvent(Label(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false))
        // The test expects stateFlow to be false once the window is restored.
        assertFalse(GlobalStateManager.state.stateFlow.value)
    }

    @Test
    fun measurementWritesEventsInOrderOnStore() {
        // getInstance returns a nullable value, so !! fails the test at once if it is null.
        val measurement = Measurement.getInstance()!!
        measurement.start("test")
        measurement.addEvent("test", "first")
        measurement.addEvent("test", "second")
        // store writes the named events in the order they were added, each with a time in ms, to
        // System.err.
        assertTrue(Regex("""first=\d+ms, second=\d+ms""").containsMatchIn(captureErr { measurement.store("test") }))
        // The first store consumes the "test" entry, so a second store writes nothing.
        assertEquals("", captureErr { measurement.store("test") })
    }
}
