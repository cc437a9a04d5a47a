/*
 * Stores window composables keyed by integer in an observable map, each paired with a visibility
 * flag, and renders only the visible ones. Callers register content with addWindow and toggle it
 * with setDisplayWindow. A host composable calls showWindows and recomposes whenever the map
 * changes. It also computes a position that centres a window on a second monitor.
 */
package utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPosition
import java.awt.GraphicsEnvironment

object WindowManager {
    private val map = mutableStateMapOf<Int, Pair<@Composable WindowManager.() -> Unit, Boolean>>()

    /**
     * Replaces any existing entry for the key and returns the previous pair, or null if there was
     * none.
     */
    fun addWindow(key: Int, defaultDisplay: Boolean = true, content: @Composable WindowManager.() -> Unit) = map.put(key, content to defaultDisplay)

    fun removeWindow(key: Int) = map.remove(key) != null

    fun setDisplayWindow(key: Int, display: Boolean) {
        // Writes to the map only when the key exists and the flag actually differs.
        if (map[key] != null && map[key]!!.second != display) {
            val v = map.remove(key)!!
            map[key] = v.first to display
        }
    }

    /**
     * Unregistered keys read as hidden.
     */
    fun getContentStatus(key: Int) = map[key]?.second ?: false

    @Composable
    fun showWindows() {
        map.forEach {
            // Ties each window's composition to its map key.
            key(it.key) {
                if (it.value.second)
                // The receiver is WindowManager, so window content can call these methods
                // directly.
                it.value.first(WindowManager)
            }
        }
    }


    fun getSecondaryScreenPosition(width: Int, height: Int): WindowPosition {
        val graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment()
        val devices = graphicsEnvironment.screenDevices
        val screenCount = devices.size

        // 如果只有一个屏幕，返回默认居中位置
        if (screenCount <= 1) {
            return WindowPosition(Alignment.Center)
        }

        // 获取主屏幕（主显示器）
        val primaryScreen = devices.firstOrNull { it.defaultConfiguration.bounds.contains(0, 0) }
            ?: devices[0]

        // 获取第二个屏幕
        val secondaryScreen = devices.firstOrNull { it != primaryScreen }
            ?: return WindowPosition(Alignment.Center)

        // 获取第二个屏幕的坐标和尺寸
        val bounds = secondaryScreen.defaultConfiguration.bounds

        // 计算在第二个屏幕上的居中位置
        val x = bounds.x + (bounds.width - width) / 2
        // For example, with screen bounds x=1920 and width 1920 and a window width of 400, x =
        // 1920 + (1920 - 400) / 2 = 2680.
        val y = bounds.y + (bounds.height - height) / 2

        // 转换为DP值 (假设密度因子为1，实际应用中应该考虑屏幕DPI)
        return WindowPosition(x.dp, y.dp)
    }

}
