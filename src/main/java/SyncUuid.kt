/*
 * A suspending wrapper that forwards the call to CPUUtils.syncUUID.
 */
import com.fushi.device.CPUUtils

suspend fun syncUuid() {
    CPUUtils.syncUUID()
}
