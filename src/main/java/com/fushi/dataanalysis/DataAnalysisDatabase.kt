/*
 * Owns a private IO scope for data-analysis database work; dataAnalysisDatabaseScopeCancel cancels
 * it, and a cancelled scope cannot be restarted.
 */
package com.fushi.dataanalysis

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** 数据分析数据库运行的协程作用域 */
private val dataAnalysisDatabaseScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

fun dataAnalysisDatabaseScopeCancel() {
    dataAnalysisDatabaseScope.cancel()
}
