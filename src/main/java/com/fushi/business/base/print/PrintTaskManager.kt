/*
 * Polls the server for print tasks in a loop in printerScope and prints each task as a receipt
 * image. startLoopQuery and stopLoopQuery are synchronized on the single instance and own loopJob.
 * Each round fetches through ApiManger, prints the tasks in returned order and then waits
 * QUERY_INTERVAL_MS, so a server outage only delays printing.
 */
package com.fushi.business.base.print

import com.fushi.business.base.driver.print.NoteEnum
import com.fushi.business.base.driver.print.basic.DriverPrinter
import com.fushi.business.base.net.ApiManger
import com.fushi.business.base.net.PrintTask
import com.fushi.logging.fsLogger
import com.fushi.printer.common.thread.printerScope
import com.fushi.printer.device.PrinterDevice
import com.fushi.printer.migration.PrintItem

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** 轮询服务器的待打印任务并打印 */
class PrintTaskManager private constructor() {
    private var loopJob: Job? = null

    @Synchronized
    fun startLoopQuery() {
        // A start while the loop runs does nothing, so at most one loop polls; a cancelled or
        // finished job lets a new loop start.
        if (loopJob?.isActive == true) return
        loopJob = printerScope.launch {
            while (isActive) {
                try {
                    // print is the private member below, which takes precedence over Kotlin's
                    // stdout print. If one task throws, the rest of that batch are skipped and the
                    // error is logged.
                    ApiManger.INSTANCE.fetchPrintTasks().forEach { print(it) }
                } catch (e: CancellationException) {
                    // Rethrown so the cancel in stopLoopQuery ends the loop instead of being
                    // logged as a failure and polled again.
                    throw e
                } catch (e: Exception) {
                    fsLogger.error("查询打印任务失败: $e")
                }
                delay(QUERY_INTERVAL_MS)
            }
        }
    }

    @Synchronized
    fun stopLoopQuery() {
        // Cancellation takes hold at the loop's next suspension or isActive check; a fetch already
        // blocking runs to completion first.
        loopJob?.cancel()
        loopJob = null
    }

    private fun print(task: PrintTask) {
        // For example, lines ["Tea x1", "Total 5.00"] become Text, Text, Line, an 80-pixel-high
        // image 384 wide.
        val items = task.lines.map<String, PrintItem> { PrintItem.Text(it) } + PrintItem.line()
        PrinterDevice.print(DriverPrinter.buildPrinterImg(items, NoteEnum.TemplateSize.WIDTH_58), task.id)
    }

    companion object {
        private const val QUERY_INTERVAL_MS = 3000L
        private val instance = PrintTaskManager()

        fun getInstance() = instance
    }
}
