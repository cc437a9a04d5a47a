/*
 * Catches any throwable escaping an AWT event dispatch and writes its stack trace to a timestamped
 * file under fileDir("logs"). It then logs the trace at debug level. The throwable is not
 * rethrown, so dispatchEvent returns normally.
 */
import com.fushi.logging.fsLogger
import java.awt.AWTEvent
import java.awt.EventQueue
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 对Swing事件的错误捕获
 */
class EventQueueWrapper : EventQueue() {
    override fun dispatchEvent(event: AWTEvent) {
        try {
            super.dispatchEvent(event)
        } catch (throwable: Throwable) {
            try {
                val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                // Names have one-second resolution, so two failures in the same second write to
                // one file, and the later one overwrites it.
                File(fileDir("logs"), "err_${sdf.format(System.currentTimeMillis())}")
                    .apply {
                        createNewFile()
                    }
                    .bufferedWriter()
                    .use {
                        it.write(throwable.stackTraceToString())
                        it.flush()
                    }
            } catch (err: Throwable) {
                err.printStackTrace()
            }
            fsLogger.debug("Swing事件异常:${throwable.stackTraceToString()}")
        }
    }
}
