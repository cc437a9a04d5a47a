/*
 * Builds the desktop Compose application inside a provider that installs a window exception
 * handler using fileDir("logs"). It starts the startup effects and sets the host URL domain. It
 * places the main window from a stored full-screen flag and the minimized flow in
 * GlobalStateManager, adds a tray icon once, and shows the main window. On a second screen device,
 * a borderless window is shown while the login flow is true. Closing the main window removes the
 * tray icon, cancels both database scopes and exits; this happens at once if FSWindowManager
 * reports minimized, or only after openExitConfirmPopup confirms.
 */
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.LocalWindowExceptionHandlerFactory
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.window.application

import com.fushi.business.base.DesktopEnvironment
import com.fushi.business.base.config.HostConfig
import com.fushi.business.base.state.GlobalStateManager
import com.fushi.business.base.view.openExitConfirmPopup
import com.fushi.common.platformName
import com.fushi.datastore.DataStoreUtils
import com.fushi.datastore.userConfigDatabaseScopeCancel
import com.fushi.device.CPUUtils
import com.fushi.localservice.databaseScopeCancel
import com.fushi.logging.Measurement
import com.fushi.logging.fsLogger
import com.fushi.views.FSWindowManager

import utils.WindowManager

import java.awt.AWTException
import java.awt.Desktop
import java.awt.GraphicsEnvironment
import java.awt.MenuItem
import java.awt.PopupMenu
import java.awt.SystemTray
import java.awt.TrayIcon
import java.io.File

/// Launch the main application.
internal fun launchApplication(
    finishListener: AppFinishListener
) = application {
    // Keeps a named reference to the ApplicationScope, so the AWT listeners and close callbacks
    // below can call exitApplication.
    val scope = this
    CompositionLocalProvider(
        LocalWindowExceptionHandlerFactory provides FsWindowExceptionHandlerFactory(fileDir("logs"))
    ) {
        Measurement.getInstance()?.addEvent("startUp","application start")
        fsLogger.debug("platform name = $platformName")
        val icon = painterResource("icon-windows.ico")
        // The key is the windowExist holder, not its value, so the effect restarts only if a
        // different holder is supplied.
        LaunchedEffect(FSWindowManager.windowExist) {
            observeWindowExist(finishListener)
        }
        // Restarts syncUuid whenever CPUUtils.uuid compares unequal to the previous key.
        LaunchedEffect(CPUUtils.uuid) {
            syncUuid()
        }
        // The Unit key runs this check once for the life of this composition.
        LaunchedEffect(Unit) {
            // The second pair of parentheses invokes the value that PbFileCheck() returns.
            PbFileCheck()()
        }
        // This is not wrapped in an effect or remember, so it runs again on every recomposition of
        // this block.
        HostConfig.updateHostUrlDomain(DesktopEnvironment.getEnv())
        Measurement.getInstance()?.addEvent("startUp","updateHostUrlDomain")
        Measurement.getInstance()?.addEvent("startUp","Tray")
        // 创建主窗口
        val windowStateHolder = remember { mutableStateOf(WindowState(size = DpSize(1280.dp, 720.dp))) }
        var windowState by windowStateHolder
        // This is read once through remember. A read failure or a non-Boolean value falls back to
        // false, and the flag also makes the main window undecorated.
        val isFullScreen = remember {
            try {
                DataStoreUtils.getSyncData("WINDOW_FULL_SCREEN", false) as? Boolean ?: false
            } catch (e: Exception) {
                false
            }
        }
        val minimized by GlobalStateManager.state.stateFlow.collectAsState()
        // Only with the full-screen flag does minimizing change placement: minimized gives
        // Floating, otherwise Maximized. Without the flag, placement is left as it is.
        if (isFullScreen) {
            if (minimized) {
                windowState.placement = WindowPlacement.Floating
            } else {
                windowState.placement = WindowPlacement.Maximized
            }
        }
        // 托盘图标是否已经添加
        var isTrayIconVisible by remember { mutableStateOf(false) }
        // 添加托盘图标
        if (SystemTray.isSupported() && !isTrayIconVisible) {
            val tray = SystemTray.getSystemTray()
            // Renders the Compose painter to a 16x16 AWT image laid out left to right.
            val image = icon.toAwtImage(LocalDensity.current, LayoutDirection.Ltr, Size(16f, 16f))
            val trayIcon = TrayIcon(image, "GoodShop")
            // 添加鼠标监听器
            trayIcon.addMouseListener(NormalizeOnClick(GlobalStateManager))
            // 创建托盘菜单项
            val popupMenu = PopupMenu()
            // 添加托盘显示按钮
            val showItem = MenuItem("显示主窗体")
            // Runs on the AWT event thread and only calls normalize on the shared state.
            showItem.addActionListener {
                GlobalStateManager.state.normalize()
            }
            // 添加托盘关闭程序按钮
            val exitItem = MenuItem("退出")
            exitItem.addActionListener {
                // 移除托盘图标并关闭应用程序
                tray.remove(SystemTray.getSystemTray().trayIcons[0])
                scope.exitApplication()
            }
            // 添加打开日志文件夹按钮
            val logItem = MenuItem("日志文件夹")
            logItem.addActionListener {
                try {
                    val homeDir = System.getProperty("user.home")
                    val logsDirPath = "$homeDir${File.separator}AppData${File.separator}Roaming${File.separator}CashRegister${File.separator}logs"
                    val logsDir = File(logsDirPath)

                    // getDesktop is called before isDesktopSupported is checked, so on an
                    // unsupported platform the exception is caught and logged below.
                    val desktop = Desktop.getDesktop()
                    if (Desktop.isDesktopSupported() && desktop.isSupported(Desktop.Action.OPEN)) {
                        desktop.open(logsDir)
                    }
                } catch (err: Exception) {
                    fsLogger.debug("打开日志文件夹错误:", err)
                }
            }
            // Menu order is show, separator, log folder, separator, exit.
            popupMenu.add(showItem)
            popupMenu.addSeparator()
            popupMenu.add(logItem)
            popupMenu.addSeparator()
            popupMenu.add(exitItem)
            // 将托盘菜单添加到托盘图标
            trayIcon.popupMenu = popupMenu
            // 将图标添加到系统托盘
            try {
                tray.add(trayIcon)
                // The flag is set only after a successful add. On AWTException it stays false, so
                // the next recomposition tries again.
                isTrayIconVisible = true
            } catch (e: AWTException) {
                e.printStackTrace()
            }
        }
         // This is applied on every recomposition, so the GlobalStateManager flow drives the main
         // window's minimized state.
         windowState.isMinimized = minimized
        // 创建主窗口
        Window(
            onCloseRequest = {
                if (FSWindowManager.isMinimized.value) {
                    // 最小化时点击关闭程序窗口，不弹出确认框
                    FSWindowManager.windowExist.value = false
                    // The icon is removed only if this composition added it. Resetting the flag
                    // keeps the remove from repeating.
                    if (isTrayIconVisible && SystemTray.isSupported()) {
                        val tray = SystemTray.getSystemTray()
                        tray.remove(SystemTray.getSystemTray().trayIcons[0])
                        isTrayIconVisible = false // 更新托盘图标已添加状态
                    }
                    // Both database scopes are cancelled before exitApplication is called.
                    databaseScopeCancel()
                    userConfigDatabaseScopeCancel()
                    scope.exitApplication()
                } else openExitConfirmPopup {
                    // 打开退出程序确认框
                    FSWindowManager.windowExist.value = false
                    if (isTrayIconVisible && SystemTray.isSupported()) {
                        val tray = SystemTray.getSystemTray()
                        tray.remove(SystemTray.getSystemTray().trayIcons[0])
                        isTrayIconVisible = false // 更新托盘图标已添加状态
                    }
                    // 确认退出后才取消协程
                    databaseScopeCancel()
                    userConfigDatabaseScopeCancel()
                    scope.exitApplication()
                }
            },
            title = "GoodShop",
            icon = icon,
            undecorated = isFullScreen,
            resizable = true,
            focusable = true,
            state = windowState
        ){
            // with makes Content() resolve as a member of the new MainWindowContent instance.
            with(MainWindowContent(windowStateHolder, GlobalStateManager)) { Content() }
        }
        // 控制副屏的显示和隐藏
        val env = GraphicsEnvironment.getLocalGraphicsEnvironment()
        val screens = env.screenDevices
        // Only device index 1 counts as the secondary screen, and with a single device no second
        // window is created.
        val secondScreen = if (screens.size > 1) screens[1] else null

        secondScreen?.let {
            // AWT bounds values are reused as dp numbers, so a width of 1920 becomes 1920.dp. If
            // there is no default configuration, the size is 800x600 dp.
            val screenBounds = it.defaultConfiguration?.bounds
            // Remembered, so the position and size come from the first bounds read and stay fixed
            // afterwards.
            val secondWindowState = remember {
                WindowState(
                    placement = WindowPlacement.Floating,
                    position = WindowPosition(Alignment.TopStart),
                    size = screenBounds?.let { bounds ->
                        DpSize(bounds.width.dp , bounds.height.dp )
                    } ?: DpSize(800.dp, 600.dp)
                )
            }
            val isLoggedIn by GlobalStateManager.state.loginFlow.collectAsState()
            val isEnable by GlobalStateManager.state.enableSubWinFlow.collectAsState()
            // The secondary window is composed only while loginFlow is true and leaves the
            // composition when it turns false.
            if (isLoggedIn) {
                // The close request does nothing and the window takes no focus, so it cannot be
                // dismissed from itself.
                Window(
                    onCloseRequest = { },
                    state = secondWindowState,
                    title = "",
                    icon = null,
                    visible = true,
                    undecorated = true,
                    transparent = false,
                    focusable = false
                ) {
                    // screenBounds is null when the device has no default configuration.
                    SecondaryWindowContent(screenBounds)
                }
            }
        }
        // 请求日志窗口与WindowManager登记的子窗口
        RequestLogDialog(icon)
        // Called on every recomposition, after the main and secondary windows are declared.
        WindowManager.showWindows()
    }
}
