/*
 * A composable that reads the current navigation controller but draws nothing.
 */
import androidx.compose.runtime.Composable
import com.fushi.common.LocalNavController

@Composable
fun TestGlobalNavigatorPage() {
    val navigator = LocalNavController.current

}
