/*
 * Composes the sub-window page and, on first composition only, moves the frame to the origin of
 * the given bounds; null bounds leave the position unchanged.
 */
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.window.FrameWindowScope

import com.fushi.business.subwin.SubWindowPage

import java.awt.Rectangle

@Composable
fun FrameWindowScope.SecondaryWindowContent(secondaryScreenBounds: Rectangle?) {
    LaunchedEffect(Unit) {
        if (secondaryScreenBounds != null) {
            window.setLocation(secondaryScreenBounds.x, secondaryScreenBounds.y)
        }
    }
    SubWindowPage()
}
