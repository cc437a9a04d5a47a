/*
 * Layer dialogs are drawn inside the main window. openExitConfirmPopup builds a dialog lambda and
 * adds it to SwingLayerDialogManager. SwingLayerDialogs composes every lambda in that list, in
 * list order. Closing a dialog removes that same lambda from the list, so it vanishes on the next
 * recomposition.
 */
package com.fushi.business.base.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.FrameWindowScope

import com.fushi.views.swingdialog.SwingLayerDialogManager

/**
 * 退出程序确认框：确定关闭弹窗并执行[onConfirm]，取消只关闭弹窗。
 */
fun openExitConfirmPopup(onConfirm: () -> Unit) {
    // Declared before it is assigned so the lambda can pass itself to dismiss. dismiss removes by
    // equality, so it must be the exact instance that show added.
    lateinit var dialog: @Composable () -> Unit
    dialog = {
        Dialog(onDismissRequest = { SwingLayerDialogManager.dismiss(dialog) }) {
            Column(
                modifier = Modifier.background(Color.White, RoundedCornerShape(10.dp)).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                Text(text = "确定退出程序吗？", fontSize = 18.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                    Button(onClick = { SwingLayerDialogManager.dismiss(dialog) }) {
                        Text(text = "取消")
                    }
                    // Dismissed before onConfirm, so the dialog is already out of the list if
                    // onConfirm ends the program or opens another dialog.
                    Button(onClick = {
                        SwingLayerDialogManager.dismiss(dialog)
                        onConfirm()
                    }) {
                        Text(text = "确定")
                    }
                }
            }
        }
    }
    SwingLayerDialogManager.show(dialog)
}

/**
 * 在主窗口[windowScope]之上绘制所有打开的图层弹窗（compose.layers.type=COMPONENT）。
 */
@Composable
fun SwingLayerDialogs(windowScope: FrameWindowScope) {
    // key ties each composition to its lambda and window scope, so removing a dialog from the
    // middle of the list does not pass its state to the next one.
    SwingLayerDialogManager.dialogs.forEach { dialog ->
        key(windowScope, dialog) {
            dialog()
        }
    }
}
