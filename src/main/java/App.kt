/*
 * Sets up the root UI. App creates one navigator, provides it as LocalNavController and hosts a
 * NavHost whose only scene, /home, shows HomePage. HomePage centers two buttons with 20 dp between
 * them. One sets FSWindowManager.showRequestLogWindow to true. The other toggles
 * GlobalStateManager's loginFlow, standing in for a real login service.
 */
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fushi.business.base.state.GlobalStateManager
import com.fushi.common.LocalNavController
import com.fushi.views.FSWindowManager

import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.rememberNavigator

/**
 * 根页面：提供全局导航，起始页可打开请求日志窗口，并以按钮代替登录服务进行登录/退出登录。
 */
@Composable
fun App() {
    val navigator = rememberNavigator()
    // Any composable under this provider can read the navigator; reading LocalNavController
    // outside it throws the error given in its default.
    CompositionLocalProvider(LocalNavController provides navigator) {
        NavHost(navigator = navigator, initialRoute = "/home") {
            scene("/home") {
                HomePage()
            }
        }
    }
}

@Composable
private fun HomePage() {
    // Recomposes whenever loginFlow changes, so the label follows login state set anywhere in the
    // program.
    val loggedIn by GlobalStateManager.state.loginFlow.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Button(onClick = { FSWindowManager.showRequestLogWindow.value = true }) {
            Text(text = "请求日志")
        }
        // Writes the negation of the value seen at the last composition, so logged out becomes
        // logged in and the next click reverses it.
        Button(onClick = { GlobalStateManager.state.loginFlow.value = !loggedIn }) {
            Text(text = if (loggedIn) "退出登录" else "登录")
        }
    }
}
