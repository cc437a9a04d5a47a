/*
 * Owns the public IO scope for local database work; databaseScopeCancel cancels it for good, after
 * which localDateBaseScope.isActive is false.
 */
package com.fushi.localservice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** 本地数据库工作运行的协程作用域 */
val localDateBaseScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

fun databaseScopeCancel() {
    localDateBaseScope.cancel()
}
