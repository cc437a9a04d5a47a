/*
 * Declares a composable that takes no parameters and emits no UI.
 */
import androidx.compose.runtime.Composable

@Composable
fun SubWindow() {
}
