/*
 * An immutable description of a child window: its title, composable content, size in pixels,
 * secondary-screen preference and open flag.
 */
package utils

import androidx.compose.runtime.Composable

data class ChildWindowState(
    val title: String,
    val content: @Composable () -> Unit,
    val useSecondaryScreen: Boolean = false,
    val width: Int = 400,
    val height: Int = 300,
    val isOpen: Boolean = true
)
