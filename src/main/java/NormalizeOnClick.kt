/*
 * Mouse listener that calls normalize on the shared global state each time a click arrives.
 */
import com.fushi.business.base.state.GlobalStateManager
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

class NormalizeOnClick(
    private val stateManager: GlobalStateManager,
) : MouseAdapter() {
    override fun mouseClicked(e: MouseEvent) {
        stateManager.state.normalize()
    }
}
