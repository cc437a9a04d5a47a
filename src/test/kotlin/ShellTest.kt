/*
 * Tests for the shell's error handling, log output and window registry. One test pushes
 * EventQueueWrapper onto the AWT queue and expects a failing event to end up in an err_ file while
 * the queue keeps dispatching. Another calls the window exception handler directly and expects a
 * window_err_ file, the same exception rethrown and a modal dialog. WindowManager is called on its
 * type, so its entries are shared across tests; each test uses its own ids.
 */
import androidx.compose.material.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.window.WindowPosition
import java.awt.Frame
import java.awt.Window
import java.awt.EventQueue
import java.awt.Toolkit
import java.io.File
import java.nio.file.Files
import javax.swing.JDialog
import javax.swing.SwingUtilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import utils.WindowManager

class ShellTest {
    @Test
    fun eventQueueWrapperWritesErrFileAndGoesOn() {
        val logs = fileDir("logs")
        // Old files are removed so that single() below finds exactly one err_ file.
        logs.listFiles()?.forEach { it.delete() }
        // The pushed queue stays in place for the rest of the JVM.
        Toolkit.getDefaultToolkit().systemEventQueue.push(EventQueueWrapper())
        EventQueue.invokeLater { throw IllegalStateException("listener boom") }
        // Events are dispatched in order, so this returns only after the throwing event has been
        // handled, which also shows the queue still runs.
        EventQueue.invokeAndWait {}
        val errFile = logs.listFiles()!!.single { it.name.startsWith("err_") }
        assertTrue(errFile.readText().contains("listener boom"))
    }

    @Test(timeout = 30000)
    fun windowExceptionHandlerSavesAndRethrows() {
        val dir = Files.createTempDirectory("window-logs").toFile()
        val frame = Frame()
        val error = RuntimeException("window boom")
        // runCatching catches the rethrow so the test can compare it with the original.
        val thrown = runCatching {
            FsWindowExceptionHandlerFactory(dir).exceptionHandler(frame).onException(error)
        }.exceptionOrNull()
        // assertSame requires the very same instance, not a wrapper.
        assertSame(error, thrown)
        assertTrue(dir.listFiles()!!.single { it.name.startsWith("window_err_") }.readText().contains("window boom"))
        // the handler also shows a modal error dialog on the EDT: close it
        waitUntil { Window.getWindows().any { it is JDialog && it.isShowing } }
        SwingUtilities.invokeAndWait { Window.getWindows().filterIsInstance<JDialog>().forEach { it.dispose() } }
        frame.dispose()
    }

    @Test
    fun logPrintStreamPutsTimestampBeforeValue() {
        val file = File.createTempFile("print", ".log")
        LogPrintStream(file).use { it.print(42) }
        // matches() needs the whole text to fit, so exactly one line is written: date, time with
        // milliseconds after a colon, a tab, then the value.
        assertTrue(file.readText().matches(Regex("""\d{4}-\d{2}-\d{2} \d{2}:\d{2}:\d{2}:\d{3}\t42""")))
    }

    @Test
    fun windowManagerRegistersHidesAndRemovesWindows() {
        WindowManager.addWindow(1) {}
        assertTrue(WindowManager.getContentStatus(1))
        WindowManager.setDisplayWindow(1, false)
        assertFalse(WindowManager.getContentStatus(1))
        // An id that was never added reports false.
        assertFalse(WindowManager.getContentStatus(2))
        assertTrue(WindowManager.removeWindow(1))
        // A second removal of the same id returns false.
        assertFalse(WindowManager.removeWindow(1))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun windowManagerKeepsEachWindowsStateWhenAnotherIsRemoved() = runComposeUiTest {
        // remember { k } holds state, so "12:12" shows both the label and the remembered value.
        for (k in 11..12) WindowManager.addWindow(k) { Text("$k:" + remember { k }) }
        setContent { WindowManager.showWindows() }
        onNodeWithText("12:12").assertExists()
        WindowManager.removeWindow(11)
        // Window 12 still shows its remembered text after window 11 is removed.
        onNodeWithText("12:12").assertExists()
        WindowManager.removeWindow(12)
    }

    @Test
    fun secondaryScreenPositionCentresOnSingleScreen() {
        // On a single screen the expected result is a centred position, whatever the size.
        assertEquals(WindowPosition(Alignment.Center), WindowManager.getSecondaryScreenPosition(400, 300))
    }
}
