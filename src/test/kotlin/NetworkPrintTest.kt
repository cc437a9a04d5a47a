/*
 * End-to-end checks of printing and the request log. The first test serves task files from a
 * temporary directory, points HostConfig and ApiManger at that server and runs the print loop. It
 * expects a receipt image for order1, OUT and IN log entries carrying the task text, an ERROR
 * entry once the server stops, and a print of order2 after a restart on the same port. The second
 * test composes the request-log content and expects the newest message on top, and the clear
 * button to empty the shared list.
 */
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.getBoundsInRoot
import com.fushi.business.base.config.HostConfig
import com.fushi.business.base.net.ApiManger
import com.fushi.business.base.net.interceptor.logging.ERROR_PREFIX
import com.fushi.business.base.net.interceptor.logging.IN_PREFIX
import com.fushi.business.base.net.interceptor.logging.NetLogManager
import com.fushi.business.base.net.interceptor.logging.NetMessage
import com.fushi.business.base.net.interceptor.logging.OUT_PREFIX
import com.fushi.business.base.print.PrintTaskManager
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NetworkPrintTest {
    @Test(timeout = 60000)
    fun printLoopPrintsTasksLogsTrafficAndSurvivesRefusedServer() {
        val tasks = Files.createTempDirectory("tasks").toFile()
        val printed = Files.createTempDirectory("printed").toFile()
        // Port 0 is passed first and the real port is read back, so the restart below can reuse it
        // and the client's fixed baseUrl still reaches it.
        var server = startPrintTaskServer(0, tasks)
        val port = server.address.port
        // Order matters: the property first, then updateHostUrlDomain("test"), then init, because
        // init copies hostUrl.
        System.setProperty("host.test", "http://127.0.0.1:$port")
        System.setProperty("printer.dir", printed.path)
        HostConfig.updateHostUrlDomain("test")
        ApiManger.INSTANCE.init()
        File(tasks, "order1.txt").writeText("Tea x1\nTotal 5.00\n")
        PrintTaskManager.getInstance().startLoopQuery()
        try {
            // the printer writes the file while the test may already see it: read it once it is whole
            var image: BufferedImage? = null
            // Reading a half-written file can throw or return null, so both count as not ready and
            // the wait retries.
            waitUntil { image = runCatching { ImageIO.read(File(printed, "order1.png")) }.getOrNull(); image != null }
            assertEquals(384, image!!.width)
            // Two text rows for the two task lines plus the closing rule: 32 + 32 + 16 = 80.
            assertEquals(32 + 32 + 16, image!!.height)
            val log = { NetLogManager.instance.msgList.map { it.toString() } }
            // The IN entry holds the peeked response body, which is why the task text appears in
            // it.
            assertTrue(log().any { it.startsWith(OUT_PREFIX) } && log().any { it.startsWith(IN_PREFIX) && "Tea x1" in it })

            // With the server down, each fetch fails with an IOException that is logged as ERROR
            // while the loop keeps polling.
            server.stop(0)
            waitUntil { log().any { it.startsWith(ERROR_PREFIX) } }
            server = startPrintTaskServer(port, tasks)
            File(tasks, "order2.txt").writeText("Coffee x2\n")
            // Printing order2 shows the loop outlived the failures and reached the restarted
            // server.
            waitUntil { File(printed, "order2.png").exists() }
        } finally {
            // Runs even when an assertion fails, so no loop keeps polling and no server stays
            // bound after the test.
            PrintTaskManager.getInstance().stopLoopQuery()
            server.stop(0)
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun requestLogShowsNewestFirstAndClears() = runComposeUiTest {
        // The list is shared across the process, so the checks below use substrings and relative
        // positions rather than exact contents.
        NetLogManager.instance.msgList.add(NetMessage(OUT_PREFIX, "older"))
        NetLogManager.instance.msgList.add(NetMessage(IN_PREFIX, "newer"))
        setContent { with(noWindowScope) { netLogWindowContent() } }
        val top = { text: String -> onNodeWithText(text, substring = true).getBoundsInRoot().top }
        // A smaller top is higher on screen, so the later-added message must be drawn above the
        // earlier one.
        assertTrue(top("newer") < top("older"))
        onNodeWithText("清空").performClick()
        onAllNodesWithText("older", substring = true).assertCountEquals(0)
        // The click must empty the shared list itself, not just hide its rows.
        assertTrue(NetLogManager.instance.msgList.isEmpty())
    }
}
