/*
 * Holds main-window data for the whole process. Three Compose states, for window existence,
 * minimized and request-log shown, recompose readers when set. The ComposeWindow and its size,
 * position, title bar height and density are recorded through setters for layer dialogs to read.
 * These are plain properties, so setting them triggers no recomposition, and each keeps its
 * Unspecified, PlatformDefault or null default until set.
 */
package com.fushi.views

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.window.WindowPosition

/** 主窗口及其几何信息，供图层弹窗使用 */
object FSWindowManager {
    val windowExist = mutableStateOf(true)
    val isMinimized = mutableStateOf(false)
    val showRequestLogWindow = mutableStateOf(false)

    var window: ComposeWindow? = null
        private set
    var windowSize = DpSize.Unspecified
        private set
    var windowPosition: WindowPosition = WindowPosition.PlatformDefault
        private set
    var windowTitleBarHeight = Dp.Unspecified
        private set
    var windowDensity: Density? = null
        private set

    fun firstAttachWindow(window: ComposeWindow) {
        // Only the first window is kept; later calls do nothing, unlike attachWindow, which always
        // replaces it.
        if (this.window == null) this.window = window
    }

    fun attachWindow(window: ComposeWindow) {
        this.window = window
    }

    fun setGlobalWindowSize(size: DpSize) {
        windowSize = size
    }

    fun setGlobalWindowPosition(position: WindowPosition) {
        windowPosition = position
    }

    fun setTitleBarHeight(height: Dp) {
        windowTitleBarHeight = height
    }

    fun setDensity(density: Density) {
        windowDensity = density
    }
}
