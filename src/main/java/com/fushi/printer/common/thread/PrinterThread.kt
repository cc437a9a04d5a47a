package com.fushi.printer.common.thread

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** 打印机工作运行的协程作用域 */
val printerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
