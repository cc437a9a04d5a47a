/*
 * Encodes a string to UTF-8 bytes, then decodes those same bytes as GBK.
 */
package utils

import java.nio.charset.Charset

object StrUtils {
    fun utf2Gbk(utfStr: String): String {
        return String(utfStr.toByteArray(), Charset.forName("GBK"))
    }
}
