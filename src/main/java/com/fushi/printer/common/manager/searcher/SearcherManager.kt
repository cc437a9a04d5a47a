/*
 * Looks up the machine's print services in printerScope and logs their names at debug; init
 * returns at once while the lookup runs on IO.
 */
package com.fushi.printer.common.manager.searcher

import com.fushi.logging.fsLogger
import com.fushi.printer.common.thread.printerScope

import javax.print.PrintServiceLookup

import kotlinx.coroutines.launch

object SearcherManager {
    /** 查找本机打印机并记录 */
    fun init() {
        printerScope.launch {
            val printers = PrintServiceLookup.lookupPrintServices(null, null).map { it.name }
            fsLogger.debug("本机打印机: $printers")
        }
    }
}
