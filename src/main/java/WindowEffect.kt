/*
 * Links a Compose window's state to the shared window manager: invoke starts four collectors in
 * the given scope that react to size, position, whole-state and minimized changes, then records
 * title bar height and density once. All collectors read the same mutable window state, so
 * replacing its value can trigger each of them, and they stop when the scope is cancelled.
 */
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import com.fushi.views.FSWindowManager
import com.fushi.views.swingdialog.SwingLayerDialogManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class WindowEffect(
    private val windowScope: FrameWindowScope,
    private val density: Density,
    private val windowState: MutableState<WindowState>,
) {
    operator fun invoke(scope: CoroutineScope) {
        snapshotFlow {
            windowState.value.size
        }.onEach {
            onWindowResize(it)
        }.launchIn(scope)

        object : Flow<WindowPosition> {
            override suspend fun collect(collector: FlowCollector<WindowPosition>) {
                snapshotFlow {
                    windowState.value.position
                }.collect { position ->
                    // only pass on positions that are specified
                    if (position.isSpecified) {
                        collector.emit(position)
                    }
                }
            }
        }.onEach {
            onWindowRelocate(it)
        }.launchIn(scope)

        snapshotFlow {
            windowState.value
        }.onEach {
            updateWindowInfo(windowScope.window)
        }.launchIn(scope)

        snapshotFlow {
            windowState.value.isMinimized
        }.onEach {
            FSWindowManager.apply {
                isMinimized.value = it
            }
            // Open dialogs are cleared on every minimize or restore, and also on the first value
            // snapshotFlow emits when invoke starts.
            SwingLayerDialogManager.clearAllDialogs()
        }.launchIn(scope)

        //计算标题栏高度
        val contentHeight = windowScope.window.contentPane.size.height
        // Outer window height minus content pane height, e.g. 600 - 570 = 30, is taken as the
        // title bar height.
        val titleBarHeight = windowScope.window.size.height - contentHeight

        FSWindowManager.apply {
            setTitleBarHeight(Dp(titleBarHeight.toFloat()))
            setDensity(density)
        }
    }
}
