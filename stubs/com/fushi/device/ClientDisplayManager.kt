// Stand-in for the customer price display (a serial device): it logs the price that the display would show.
package com.fushi.device

import com.fushi.logging.fsLogger

class ClientDisplayManager private constructor() {
    fun showPrice(price: String) {
        fsLogger.debug("客显价格: $price")
    }

    fun close() {
        fsLogger.debug("客显关闭")
    }

    companion object {
        private val instance = ClientDisplayManager()

        fun getInstance(): ClientDisplayManager? = instance
    }
}
