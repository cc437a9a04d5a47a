import java.io.File
import java.io.FileNotFoundException
import java.io.PrintStream
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 重写PrintStream打印时增加时间戳
 */
class LogPrintStream @Throws(FileNotFoundException::class) constructor(file: File) : PrintStream(file) {
    /**
     * One formatter is shared by every instance; SimpleDateFormat is not thread-safe, so
     * concurrent prints may garble timestamps.
     */
    companion object {
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault())
    }

    /**
     * Prints a boolean prefixed with a timestamp.
     */
    override fun print(b: Boolean) {
        // Every print call gets its own prefix, so one println writes the timestamp before the
        // value, e.g. "2024-01-05 09:30:12:045\tmessage".
        super.print(DATE_FORMAT.format(System.currentTimeMillis()) + "\t" + b)
    }

    /**
     * Prints a character prefixed with a timestamp.
     */
    override fun print(c: Char) {
        super.print(DATE_FORMAT.format(System.currentTimeMillis()) + "\t" + c)
    }

    /**
     * Prints an integer prefixed with a timestamp.
     */
    override fun print(i: Int) {
        super.print(DATE_FORMAT.format(System.currentTimeMillis()) + "\t" + i)
    }

    /**
     * Prints a long prefixed with a timestamp.
     */
    override fun print(l: Long) {
        super.print(DATE_FORMAT.format(System.currentTimeMillis()) + "\t" + l)
    }

    /**
     * Prints a float prefixed with a timestamp.
     */
    override fun print(f: Float) {
        super.print(DATE_FORMAT.format(System.currentTimeMillis()) + "\t" + f)
    }

    /**
     * Prints a double prefixed with a timestamp.
     */
    override fun print(d: Double) {
        super.print(DATE_FORMAT.format(System.currentTimeMillis()) + "\t" + d)
    }

    /**
     * Prints an array of characters prefixed with a timestamp.
     */
    override fun print(s: CharArray) {
        // Converted to String so the characters are printed rather than the array's identity.
        super.print(DATE_FORMAT.format(System.currentTimeMillis()) + "\t" + String(s))
    }

    /**
     * Prints a String prefixed with a timestamp.
     */
    override fun print(s: String?) {
        // A null string prints as "null" after the tab.
        super.print(DATE_FORMAT.format(System.currentTimeMillis()) + "\t" + s)
    }

    /**
     * Prints an Object prefixed with a timestamp.
     */
    override fun print(obj: Any?) {
        super.print(DATE_FORMAT.format(System.currentTimeMillis()) + "\t" + obj)
    }
}
