// Stand-in for the receipt printer: each printed image is written as a PNG into the folder named by the
// system property printer.dir (default: <java.io.tmpdir>/printer), so that a run shows what was printed.
package com.fushi.printer.device

import com.fushi.logging.fsLogger

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

object PrinterDevice {
    fun print(image: BufferedImage, name: String) {
        val dir = File(System.getProperty("printer.dir", System.getProperty("java.io.tmpdir") + "/printer"))
        dir.mkdirs()
        val file = File(dir, "$name.png")
        ImageIO.write(image, "png", file)
        fsLogger.debug("打印: $file")
    }
}
