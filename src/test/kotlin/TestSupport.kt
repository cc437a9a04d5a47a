import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.window.FrameWindowScope
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** A window scope for composables that take one but do not touch its window. */
val noWindowScope = object : FrameWindowScope {
    // Any read throws IllegalStateException, so a composable that does touch its window fails at
    // once.
    override val window: ComposeWindow get() = error("no window in this test")
}

/** Waits up to [seconds] for [condition]. */
fun waitUntil(seconds: Int = 15, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        // The condition is tried before the deadline, so one already true passes even with 0
        // seconds. It is polled every 50 ms.
        check(System.currentTimeMillis() < end) { "condition not met in ${seconds}s" }
        Thread.sleep(50)
    }
}

/** What [block] writes to System.err, where the SLF4J simple logger writes. */
fun captureErr(block: () -> Unit): String {
    val saved = System.err
    val out = ByteArrayOutputStream()
    // Autoflush, so each println lands in the buffer. The saved stream is restored even when block
    // throws, and the exception then propagates.
    System.setErr(PrintStream(out, true, "UTF-8"))
    try {
        block()
    } finally {
        System.setErr(saved)
    }
    return out.toString("UTF-8")
}
