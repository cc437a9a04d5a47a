/*
 * Builds the network log window: a row of four buttons above a scrollable list of NetMessage
 * entries read from NetLogManager.instance.msgList. The list shows the newest entry first because
 * msgList is reversed, and each entry's toString() text sets its colour by prefix. The buttons and
 * the scrollbar share one LazyListState, so they all move the same scroll position. The scrolls
 * run in a coroutine scope remembered by this composition, using the two extension functions at
 * the end.
 */
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.FrameWindowScope

import com.fushi.business.base.net.interceptor.logging.ERROR_PREFIX
import com.fushi.business.base.net.interceptor.logging.IN_PREFIX
import com.fushi.business.base.net.interceptor.logging.NetLogManager
import com.fushi.business.base.net.interceptor.logging.NetMessage
import com.fushi.business.base.net.interceptor.logging.OUT_PREFIX

import kotlinx.coroutines.launch

// 网络日志窗口的内容
internal val netLogWindowContent: @Composable FrameWindowScope.() -> Unit = {
    // 订阅刷新标志，刷新标志变化时重新创建日志列表的派生状态
    val flag = NetLogManager.instance.refreshFlag
    val logListProvider: State<SnapshotStateList<NetMessage>> =
        remember(flag) { derivedStateOf { NetLogManager.instance.msgList } }
    val logList by logListProvider
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 0.dp, vertical = 10.dp)
            .background(color = Color.White, shape = RoundedCornerShape(10.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        Spacer(Modifier.height(15.dp))
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Button(onClick = {
                NetLogManager.clearLogs()
            }) {
                Text(text = "清空")
            }
            // Each of the three weighted spacers takes an equal share of the row's leftover width,
            // which spreads the four buttons across it.
            Spacer(Modifier.weight(1f))
            Button(onClick = {
                if (logList.isNotEmpty()) {
                    // scrollToItem is a suspend call, so it runs in the remembered scope; the
                    // isNotEmpty check skips launching when there is nothing to scroll to.
                    scope.launch {
                        // Because the list is shown reversed, index 0 holds the newest message,
                        // which is the last element of msgList.
                        listState.scrollToTop()
                    }
                }
            }) {
                Text(text = "置顶")
            }
            Spacer(Modifier.weight(1f))
            Button(onClick = {
                if (logList.isNotEmpty()) {
                    scope.launch {
                        // This targets the last displayed index, which holds the oldest message:
                        // with 5 messages it scrolls to index 4, which shows msgList[0].
                        listState.scrollToBottom(logListProvider)
                    }
                }
            }) {
                Text(text = "置底")
            }
            Spacer(Modifier.weight(1f))
            // Closing is done through NetLogManager, not by this composable.
            Button(onClick = {
                NetLogManager.dismissNetLogDialog()
            }) {
                Text(text = "关闭")
            }
        }
        // weight(1f) gives the box all the Column height left after the spacer and the button row;
        // CenterEnd puts the scrollbar at the right edge.
        Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment =  Alignment.CenterEnd) {
            LazyColumn(
                state = listState,
            ) {
                // reversed() makes a new reversed copy on each recomposition, so the newest
                // entries come first and msgList itself is left unchanged.
                items(logList.reversed()) { item ->
                    val text = item.toString()
                    // The colour is chosen by the text's prefix, tested in the order error, in,
                    // out; the first match wins and any other text is black.
                    Text(
                        text = text,
                        modifier = Modifier.fillMaxWidth(),
                        color = if (text.startsWith(ERROR_PREFIX)) {
                            Color.Red
                        } else if (text.startsWith(IN_PREFIX)) {
                            Color.Magenta
                        } else if (text.startsWith(OUT_PREFIX)) {
                            Color.Blue
                        } else{
                            Color.Black
                        },
                        fontWeight = FontWeight.W500,
                        fontSize = 16.sp,
                        lineHeight = 35.sp
                    )
                }
            }
            // The scrollbar adapter uses the same listState as the LazyColumn, so dragging it and
            // the buttons act on the same list.
            VerticalScrollbar(
                adapter = rememberScrollbarAdapter(
                    scrollState = listState
                )
            )
        }

    }
}

// 滚动到列表第一项
internal suspend fun LazyListState.scrollToTop() = scrollToItem(0)

// 滚动到协程执行时列表的最后一项
internal suspend fun LazyListState.scrollToBottom(provider: State<List<*>>) =
    scrollToItem((provider.value.size - 1).coerceAtLeast(0))
