/*
 * Receipt items are either Text rows or the single Line object; line() returns Line typed as
 * PrintItem.
 */
package com.fushi.printer.migration

/** 小票上的一项：一行文字或一条横线 */
sealed class PrintItem {
    data class Text(val text: String) : PrintItem()

    object Line : PrintItem()

    companion object {
        fun line(): PrintItem = Line
    }
}
