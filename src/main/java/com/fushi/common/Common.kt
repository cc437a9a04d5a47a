package com.fushi.common

import androidx.compose.runtime.staticCompositionLocalOf
import moe.tlaster.precompose.navigation.Navigator

/** 程序运行的平台名称 */
val platformName: String = System.getProperty("os.name")

/** App() 提供的全局导航 */
val LocalNavController = staticCompositionLocalOf<Navigator> { error("LocalNavController is not provided") }
