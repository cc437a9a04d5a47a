/*
 * Builds window exception handlers that save the stack trace to a timestamped file in logDir and
 * queue an error dialog and a WINDOW_CLOSING event on the EDT. Each handler then rethrows the
 * throwable. Saving runs synchronously first, and a failed save is only logged, so the rethrow
 * still happens.
 */
import androidx.compose.ui.window.WindowExceptionHandler
import androidx.compose.ui.window.WindowExceptionHandlerFactory
import com.fushi.logging.fsLogger
import java.awt.Window
import java.awt.event.WindowEvent
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import javax.swing.JOptionPane
import javax.swing.SwingUtilities

class FsWindowExceptionHandlerFactory(private val logDir: File) : WindowExceptionHandlerFactory {

    override fun exceptionHandler(window: Window): WindowExceptionHandler {
        return WindowExceptionHandler { throwable ->
            save(throwable)

            // 显示错误弹窗（在 Swing 的 EDT 线程中）
            SwingUtilities.invokeLater {
                // Passes null when the window is no longer displayable, so the dialog gets no
                // owner.
                showErrorDialog(
                            if (window.isDisplayable) window
                            else null,
                    throwable
                )
                // Sent only after the user closes the modal dialog, because showing it blocks
                // until then.
                window.dispatchEvent(WindowEvent(window, WindowEvent.WINDOW_CLOSING))
            }
            // Runs before the queued dialog appears and propagates to whatever invoked the
            // handler.
            throw throwable
        }
    }

    private fun showErrorDialog(parentComponent: Window?, throwable: Throwable) {
        val title = "Error"
        val message = throwable.message ?: "Unknown error"

        val optionPane = object : JOptionPane(message, JOptionPane.ERROR_MESSAGE) {
            // Caps message lines at 120 characters so long exception messages wrap.
            override fun getMaxCharactersPerLineCount(): Int {
                return 120
            }
        }
        val dialog = optionPane.createDialog(parentComponent, title)
        dialog.isVisible = true
        dialog.dispose()
    }

    private fun save(throwable: Throwable) {
        try {
            val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
            val logFile = File(logDir, "window_err_${sdf.format(System.currentTimeMillis())}")
            logFile.createNewFile()
            logFile
                .bufferedWriter()
                .use {
                    it.write(throwable.stackTraceToString())
                    it.flush()
                }
        } catch (t: Throwable) {
            fsLogger.warn("save window crash failed. ", t)
        }
    }
}
