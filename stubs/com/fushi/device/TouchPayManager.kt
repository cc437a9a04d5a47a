// Stand-in for the touch-pay ("碰一碰") device driver: no device is driven here. It only checks that the
// native library named by the system property touchpay.lib exists and reports the device as ready.
package com.fushi.device

import java.io.File

class TouchPayManager private constructor() {
    interface TouchPayCallBack {
        fun onCall(code: Int, result: String?)
    }

    fun checkTouchPayDll(): Boolean = System.getProperty("touchpay.lib")?.let { File(it).isFile } == true

    fun init(callback: TouchPayCallBack) {
        callback.onCall(0, "ready: ${System.getProperty("touchpay.lib")}")
    }

    companion object {
        private val instance = TouchPayManager()

        fun getInstance(): TouchPayManager? = instance
    }
}
