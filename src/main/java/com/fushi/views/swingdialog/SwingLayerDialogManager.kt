/*
 * Keeps an observable list of open layer dialogs. show appends, dismiss removes an equal lambda,
 * and clearAllDialogs empties the list. Composables iterating dialogs recompose on each change.
 */
package com.fushi.views.swingdialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf

/** 主窗口上打开的图层弹窗 */
object SwingLayerDialogManager {
    val dialogs = mutableStateListOf<@Composable () -> Unit>()

    fun show(dialog: @Composable () -> Unit) {
        dialogs.add(dialog)
    }

    fun dismiss(dialog: @Composable () -> Unit) {
        // Removes only the first equal entry, so a lambda shown twice needs two dismisses.
        dialogs.remove(dialog)
    }

    fun clearAllDialogs() {
        dialogs.clear()
    }
}
