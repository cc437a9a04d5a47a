/*
 * Draws the customer screen as a full-size solid background with a large white greeting centered
 * on it.
 */
package com.fushi.business.subwin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/** 副屏顾客页面 */
@Composable
fun SubWindowPage() {
    // fillMaxSize comes before background, so the colour covers the whole area rather than only
    // the text's bounds.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF1565C0)), contentAlignment = Alignment.Center) {
        Text(text = "欢迎光临", color = Color.White, fontSize = 48.sp)
    }
}
