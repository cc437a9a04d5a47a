/*
 * Holds receipt template sizes; the 384 dots of WIDTH_58 become DriverPrinter's image width.
 */
package com.fushi.business.base.driver.print

object NoteEnum {
    /** 小票纸宽度，单位为打印点 */
    enum class TemplateSize(val width: Int) {
        WIDTH_58(384)
    }
}
