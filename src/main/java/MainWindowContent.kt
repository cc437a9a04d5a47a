/*
 * Builds the main window's Compose content and ties the window's lifetime to background services.
 * Content registers the window, starts a window effect keyed on the window state, then opens two
 * once-only effects. The first mirrors AWT minimize and restore into the shared GlobalStateManager
 * and starts API and print polling. The second initializes the searcher and handover managers.
 * Each effect's onDispose shuts down what it owns, and startup timing markers are recorded
 * throughout and stored at the end.
 */
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowState

import com.fushi.business.base.HandoverManager
import com.fushi.business.base.WaimaiNotificationManager
import com.fushi.business.base.net.ApiManger
import com.fushi.business.base.print.PrintTaskManager
import com.fushi.business.base.state.GlobalStateManager
import com.fushi.business.base.view.SwingLayerDialogs
import com.fushi.device.CPUUtils
import com.fushi.elec.scales.ScaleManager
import com.fushi.logging.Measurement
import com.fushi.logging.fsLogger
import com.fushi.printer.common.manager.searcher.SearcherManager
import com.fushi.pusher.MqttManager
import com.fushi.views.FSWindowManager

import java.awt.Frame
import java.awt.event.WindowStateListener

import moe.tlaster.precompose.PreComposeApp

/**
 * Holds the shared window state and the global state manager, so the AWT listener and the window
 * effect both act on the same objects.
 */
class MainWindowContent(
    private val windowState: MutableState<WindowState>,
    private val stateManager: GlobalStateManager
) {
    @Composable
    fun FrameWindowScope.Content() {
        // This runs in the composable body, so it repeats on every recomposition, not only on
        // first composition.
        FSWindowManager.firstAttachWindow(window)
        Measurement.getInstance()?.addEvent("startUp", "new Window")
        val density = LocalDensity.current
        // Effect block is rebuilt whenever the window scope or the density changes
        val effect = remember(this, density) { WindowEffect(this, density, windowState) }
        // Changing windowState.value or rebuilding the effect cancels the running coroutine and
        // starts a new one.
        LaunchedEffect(windowState.value, effect) { effect(this) }
        Measurement.getInstance()?.addEvent("startUp", "LaunchedEffect")
        // The Unit key makes this run once per entry into composition, and its onDispose runs only
        // when Content leaves composition.
        DisposableEffect(Unit) {
            val listener = WindowStateListener { e ->
                fsLogger.debug("Window WindowEvent:${e.newState}")
                // Only the iconified bit counts: minimizing a maximized window reports
                // ICONIFIED | MAXIMIZED_BOTH, and maximizing alone is treated as normalized.
                when (e.newState and Frame.ICONIFIED) {
                    Frame.NORMAL -> stateManager.state.normalize()
                    Frame.ICONIFIED -> stateManager.state.minimize()
                    else -> stateManager.state.normalize()
                }
            }
            // The listener is kept in a val so onDispose removes this exact instance.
            window.addWindowStateListener(listener)
            ApiManger.INSTANCE.init()
            PrintTaskManager.getInstance().startLoopQuery()
            // Polling stops before the scale and takeaway notifications close.
            onDispose {
                PrintTaskManager.getInstance().stopLoopQuery()
                ScaleManager.close()
                fsLogger.debug("电子秤关闭")
                WaimaiNotificationManager.close()
                fsLogger.debug("外卖管理关闭")
                window.removeWindowStateListener(listener)
            }
        }

        Measurement.getInstance()?.addEvent("startUp", "DisposableEffect1")

        DisposableEffect(Unit) {
            Measurement.getInstance()?.addEvent("startUp", "ApiManger.INSTANCE.init")
            Measurement.getInstance()?.addEvent("startUp", "mqtt")
            fsLogger.debug("cpuId:${CPUUtils.getUuid()}---------length:${CPUUtils.getUuid().length}")
            SearcherManager.init()
            Measurement.getInstance()?.addEvent("startUp", "SearcherManager")
            HandoverManager.init()
            Measurement.getInstance()?.addEvent("startUp", "HandoverManager")
            Measurement.getInstance()?.addEvent("startUp", "initMealOptList")
            onDispose {
                // Disconnecting MQTT belongs to this second effect, so it happens independently of
                // the first effect's cleanup.
                MqttManager.disconnectCurrentClient()
            }
        }
        Measurement.getInstance()?.addEvent("startUp", "DisposableEffect2")
        PreComposeApp {
            App()
        }
        Measurement.getInstance()?.addEvent("startUp", "PreComposeApp")

        SwingLayerDialogs(this)

        Measurement.getInstance()?.addEvent("startUp", "SwingLayerDialogs")
        // Measurement.getInstance() may be null, and then no timing is recorded or stored.
        Measurement.getInstance()?.store("startUp")
    }
}
