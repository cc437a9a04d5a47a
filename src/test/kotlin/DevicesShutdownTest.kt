/*
 * Checks device reading and shutdown. syncUuid must fill CPUUtils.uuid with this machine's
 * /etc/machine-id, so the test expects a machine that has that file.
 * AppFinishListener().exitCalled() must leave the local database, printer and MQTT scopes
 * cancelled.
 */
import com.fushi.device.CPUUtils
import com.fushi.localservice.localDateBaseScope
import com.fushi.printer.common.thread.printerScope
import com.fushi.pusher.MqttManager
import java.io.File
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class DevicesShutdownTest {
    @Test
    fun syncUuidReadsThisMachinesId() {
        runBlocking { syncUuid() }
        assertEquals(File("/etc/machine-id").readText().trim(), CPUUtils.uuid)
        // getUuid returns the cached value without reading again, since uuid is no longer empty.
        assertEquals(CPUUtils.uuid, CPUUtils.getUuid())
    }

    @Test
    fun javaFxExitCancelsTheProgramsScopes() {
        AppFinishListener().exitCalled()
        assertFalse(localDateBaseScope.isActive)
        assertFalse(printerScope.isActive)
        assertFalse(MqttManager.mqttScope.isActive)
    }
}
