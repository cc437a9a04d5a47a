/*
 * Boots the desktop client. On two background threads, main sets up crash logging, the JavaFX
 * platform and a printer warm-up. It repairs the config database and wraps the AWT event queue,
 * then blocks while launchApplication runs under a supervisor scope whose handler logs and exits
 * with status 1. The helper functions feed window geometry into FSWindowManager, resolve app
 * directories and cancel shared coroutine scopes.
 */
import androidx.compose.runtime.Composable
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition

import com.fushi.audio.AudioPlayManager
import com.fushi.business.base.driver.print.NoteEnum
import com.fushi.business.base.driver.print.basic.DriverPrinter
import com.fushi.dataanalysis.dataAnalysisDatabaseScopeCancel
import com.fushi.datastore.DataStoreUtils
import com.fushi.datastore.userConfigDatabaseScopeCancel
import com.fushi.device.ClientDisplayManager
import com.fushi.device.TouchPayManager
import com.fushi.localservice.databaseScopeCancel
import com.fushi.logging.Measurement
import com.fushi.logging.fsLogger
import com.fushi.printer.common.thread.printerScope
import com.fushi.printer.migration.PrintItem
import com.fushi.pusher.MqttManager
import com.fushi.views.FSWindowManager
import com.fushi.views.swingdialog.SwingLayerDialogManager
import com.fushi.views.toast.ToastManager
import com.sun.javafx.application.PlatformImpl

import java.awt.Toolkit
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope

fun main() {
    Locale.setDefault(Locale.CHINA)
    // A null instance or a null check result is not equal to true, so both cases fall to the
    // not-installed branch.
    if (TouchPayManager.getInstance()?.checkTouchPayDll() == true) {
        TouchPayManager.getInstance()?.init(object : TouchPayManager.TouchPayCallBack {
            override fun onCall(code: Int, result: String?) {
                fsLogger.error("碰一碰设备库初始 code：$code result :$result")
            }

        })
    } else {
        fsLogger.error("碰一碰设备驱动没有安装：")
    }

    // Opens the startUp measurement, and the later addEvent calls with the same key record
    // milestones. All of these calls are skipped when getInstance returns null.
    Measurement.getInstance()?.start("startUp")

    // The handler is installed on its own thread, so exceptions thrown before that thread runs are
    // not captured by it.
    Thread {
        saveCrash()
    }.start()

    Measurement.getInstance()?.addEvent("startUp", "saveCrash")

    val finishListener = AppFinishListener()
    Thread {
        System.setProperty("compose.swing.render.on.graphics", "true")
        System.setProperty("compose.layers.type", "COMPONENT")
        // Uppercasing turns a name like Windows 7 into WINDOWS 7, which matches the check; Windows
        // 10 does not contain that text.
        if (System.getProperty("os.name").uppercase(Locale.getDefault())
                .contains("WINDOWS 7")
        ) {
            System.setProperty("compose.disable.input.method", "true")
        }
        // Registered before startup; exitWhenWindowClosed removes it before ending the process.
        PlatformImpl.addListener(finishListener)
        PlatformImpl.startup { fsLogger.debug("start up") }

        Measurement.getInstance()?.addEvent("startUp", "PlatformImpl.startup")
        /*打印机启动预处理*/
        val printTaskData = arrayListOf<PrintItem>()
        // A single line item is rendered at 58 width as a warm-up, and the resulting image is not
        // kept.
        printTaskData.add(PrintItem.line())
        DriverPrinter.buildPrinterImg(printTaskData, NoteEnum.TemplateSize.WIDTH_58)
    }.start()

    /** 检测配置数据库是否有效，无效则删除数据库文件 */
    if (!DataStoreUtils.checkConfigDbValidation()) {
        // Runs before launchApplication, so the app starts on a fresh config database whenever
        // validation fails.
        DataStoreUtils.deleteConfigDbFile()
    }
    // 用EventQueueWrapper接管系统事件队列
    Toolkit.getDefaultToolkit().systemEventQueue.push(EventQueueWrapper())

    //捕获coroutine异常，写入日志文件后退出程序
    val exceptionHandler = CoroutineExceptionHandler { context, exception ->
        try {
            val simple = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
            // The name ends in a yyyyMMddHHmmss stamp with second resolution. For a repeat within
            // the same second, createNewFile returns false and the writer overwrites the existing
            // file.
            val file = File(fileDir("logs"), "err_coroutine_${simple.format(System.currentTimeMillis())}")
            file.createNewFile()
            file.bufferedWriter().use {
                it.write(exception.stackTraceToString())
                it.flush()
            }
            fsLogger.error("协程异常: tread = $exception", exception)
        } catch (err: Throwable) {
            err.printStackTrace()
        } finally {
            // Placed in finally, so the process exits with status 1 even when writing the log
            // fails.
            exitProcess(1)
        }
    }
    runBlocking(Dispatchers.Default+exceptionHandler) {
        // The handler takes effect on a direct child of a supervisor scope; under runBlocking
        // alone the exception would be rethrown from main instead.
        supervisorScope {
            launch(exceptionHandler) {
                launchApplication(finishListener)
            }
        }
    }
    // Reached only after the blocking run returns; any exitProcess call ends the process before
    // this point.
    ClientDisplayManager.getInstance()?.showPrice("0.00")
    ClientDisplayManager.getInstance()?.close()
}

@Composable
internal fun RequestLogDialog(icon: Painter){
    // The window exists only while the flag is true. Its close request clears the flag, which
    // drops the window from composition, so visible is always true here.
    if (FSWindowManager.showRequestLogWindow.value) {
        Window(
            onCloseRequest = { FSWindowManager.showRequestLogWindow.value = false },
            visible = FSWindowManager.showRequestLogWindow.value,
            title = "请求日志Pro",
            icon = icon,
            content = netLogWindowContent
        )
    }
}



/**
 * 窗口大小变化时更新状态
 */
internal fun onWindowResize(size: DpSize) {
    FSWindowManager.setGlobalWindowSize(size)
    // Both geometry handlers clear every Swing layer dialog after storing the new value.
    SwingLayerDialogManager.clearAllDialogs()
}

/**
 * 将窗口[ComposeWindow]关联到[FSWindowManager]中
 */
@androidx.compose.ui.ExperimentalComposeUiApi
internal fun updateWindowInfo(window: ComposeWindow) {
    FSWindowManager.attachWindow(window)
}

/**
 * 窗口移动时更新状态
 */

internal fun onWindowRelocate(position: WindowPosition) {
    FSWindowManager.setGlobalWindowPosition(position)
    SwingLayerDialogManager.clearAllDialogs()
}

/**
 * 应用主目录下的子目录，不存在则创建
 */
internal fun fileDir(dir: String): File {
    // On Windows this resolves to the CashRegister folder under the user's AppData Roaming, plus
    // dir. A failed mkdirs is not reported, so the returned directory may not exist.
    val dirFile = File(System.getProperty("user.home") + File.separator + "AppData" +
            File.separator + "Roaming" + File.separator + "CashRegister" + File.separator + dir)
    if (!dirFile.exists()) dirFile.mkdirs()
    return dirFile
}

/**
 * 设置全局未捕获异常处理器，将异常写入日志文件
 */
private fun saveCrash() {
    // Applies to threads that lack their own handler; unlike the coroutine handler, it logs
    // without exiting.
    Thread.setDefaultUncaughtExceptionHandler { tread, e ->
        try {
            val simple = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
            val file = File(fileDir("logs"), "err_${simple.format(System.currentTimeMillis())}")
            file.createNewFile()
            file.bufferedWriter().use {
                it.write(e.stackTraceToString())
                it.flush()
            }
            fsLogger.error("未捕获异常: tread = $tread", e)
        } catch (err: Throwable) {
            err.printStackTrace()
        }
    }
}

/**
 * 取消SupervisorJob
 */
internal fun cancelAllSupervisorJob() {
    databaseScopeCancel()
    userConfigDatabaseScopeCancel()
    AudioPlayManager.clear()
    ToastManager.clearCoroutineScope()
    // After cancel, launches on printerScope start already cancelled.
    printerScope.cancel()
    MqttManager.cancelMqttJob()
    dataAnalysisDatabaseScopeCancel()
}
