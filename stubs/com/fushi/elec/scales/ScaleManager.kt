// Stand-in for the electronic scale's connection: there is no scale here, so close() only logs.
package com.fushi.elec.scales

import com.fushi.logging.fsLogger

object ScaleManager {
    fun close() {
        fsLogger.debug("电子秤连接关闭")
    }
}
