/*
 * Reads and caches a machine identifier. On Windows it comes from wmic's csproduct UUID output,
 * elsewhere from /etc/machine-id, and any exception yields an empty string.
 */
package com.fushi.device

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 本机唯一标识 */
object CPUUtils {
    @JvmField
    var uuid = ""

    fun getUuid(): String {
        // Empty counts as not yet read, so a failed read is retried on the next call.
        if (uuid.isEmpty()) uuid = readMachineId()
        return uuid
    }

    /** 在IO线程读取本机标识 */
    suspend fun syncUUID() {
        // Unlike getUuid, this always reads again and overwrites the cached value.
        uuid = withContext(Dispatchers.IO) { readMachineId() }
    }

    private fun readMachineId(): String = try {
        if (System.getProperty("os.name").startsWith("Windows")) {
            val process = ProcessBuilder("wmic", "csproduct", "get", "uuid").redirectErrorStream(true).start()
            // Skips blank lines and the UUID column header and takes the first remaining line, or
            // empty if none is left.
            process.inputStream.bufferedReader().readLines().map { it.trim() }
                .firstOrNull { it.isNotEmpty() && !it.equals("UUID", ignoreCase = true) }.orEmpty()
        } else {
            File("/etc/machine-id").readText().trim()
        }
    } catch (e: Exception) {
        ""
    }
}
