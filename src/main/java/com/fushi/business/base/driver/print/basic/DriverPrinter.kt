/*
 * Draws receipt items top to bottom into a white RGB image as wide as the template. Each Text
 * takes a 32-pixel row in a 24-point sans-serif font, and each Line takes a 16-pixel row holding a
 * 2-pixel black rule.
 */
package com.fushi.business.base.driver.print.basic

import com.fushi.business.base.driver.print.NoteEnum
import com.fushi.printer.migration.PrintItem

import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage

object DriverPrinter {
    private const val TEXT_HEIGHT = 32
    private const val LINE_HEIGHT = 16
    private val font = Font(Font.SANS_SERIF, Font.PLAIN, 24)

    private fun PrintItem.height() = if (this is PrintItem.Text) TEXT_HEIGHT else LINE_HEIGHT

    /** 按模板宽度依次绘制各项，图片高度随项数增长 */
    fun buildPrinterImg(items: List<PrintItem>, size: NoteEnum.TemplateSize): BufferedImage {
        // For example, Text, Text, Line gives 32 + 32 + 16 = 80 pixels of height.
        val height = items.sumOf { it.height() }
        // An empty list gives height 0, which BufferedImage rejects, so it becomes a 1-pixel white
        // image instead.
        val image = BufferedImage(size.width, height.coerceAtLeast(1), BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        g.color = Color.BLACK
        g.font = font
        var y = 0
        items.forEach { item ->
            when (item) {
                is PrintItem.Text -> g.drawString(item.text, 0, y + TEXT_HEIGHT - 8)
                // A Line whose row starts at y = 64 fills pixel rows 71 and 72, the middle of its
                // 16-pixel band.
                PrintItem.Line -> g.fillRect(0, y + LINE_HEIGHT / 2 - 1, image.width, 2)
            }
            y += item.height()
        }
        g.dispose()
        return image
    }
}
