/*
 * Owns the IO scope for MQTT message work and the current client. cancelMqttJob cancels the scope
 * for good. disconnectCurrentClient closes the held client, if any, then forgets it.
 */
package com.fushi.pusher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

object MqttManager {
    /** MQTT 消息运行的协程作用域 */
    val mqttScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 当前连接的 MQTT 客户端 */
    private var currentClient: AutoCloseable? = null

    fun cancelMqttJob() {
        mqttScope.cancel()
    }

    fun disconnectCurrentClient() {
        currentClient?.close()
        currentClient = null
    }
}
