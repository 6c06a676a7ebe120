/*
 * Base Application that sets up shared libraries at startup and can log crashes to a file. In
 * onCreate it first calls BaseLib.init, then MMKV, then stores the app version in
 * Constant.clientVersion. If a subclass makes shouldWriteLog return true, it fills infos with
 * package and Build details and installs a global uncaught-exception handler. That handler calls
 * handleException, which writes a report file, and then passes the crash on to the handler that
 * was installed before. Only in the main process does it run the NetStatusHandler setup and start
 * ApiClient.fetchData, with BeanHandler receiving the results.
 */
package cn.kt.baselib

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment

import cn.kt.baselib.constant.Constant
import cn.kt.baselib.mynet.ApiClient
import cn.kt.baselib.mynet.NetStatusHandler
import cn.kt.baselib.utils.AppUtil
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.toDefaultTime
import cn.kt.baselib.utils.toTime

import com.tencent.mmkv.MMKV

import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.Field

abstract class BaseApplication : Application() {

    /**
     * The handler that was installed before ours, kept so each crash still reaches it after being
     * logged.
     */
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    //用来存储设备信息和异常信息
    private val infos = HashMap<String, String>()

    override fun onCreate() {
        super.onCreate()
        // Runs first so BaseLib.context and the image pipeline exist before anything else. BaseLib
        // flags such as FLOATLOG are read inside init, so they only take effect there if set
        // before super.onCreate().
        BaseLib.init(this)
        MMKV.initialize(this)
        Constant.apply {
            // getAppVersionName may return null when the package has no versionName, so the elvis
            // makes it an empty string.
            clientVersion = getAppVersionName(packageName) ?: ""
        }
        // 初始化全局的崩溃捕获、log、存储
        if (shouldWriteLog()) {
            // Runs before the handler is installed, so every crash report already has the device
            // details.
            collectDeviceInfo()
            //保存系统默认的CrashHandler
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            //设置当前CrashHandler为系统默认的
            Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
                // Runs on the thread that crashed.
                override fun uncaughtException(thread: Thread, e: Throwable) {
                    // handleException blocks until the file is written, so the report is on disk
                    // before the previous handler runs, which on Android normally ends the
                    // process.
                    handleException(e)
                    // If no handler was installed before, the exception is not passed on after
                    // logging.
                    mDefaultHandler?.uncaughtException(thread, e)
                }
            })
        }
        // isMainProcess can be overridden. Other processes skip the network and logger setup.
        if (isMainProcess()) {
            if (BaseLib.FLOATLOG) {
                LoggerHelper.init(this)
            }
            initMyBl()
            initfW()
            // Each MyBean that is fetched goes to BeanHandler, which forwards it to
            // NetStatusHandler.handleStatus.
            ApiClient.instance.fetchData(BeanHandler.instance)
        }
    }

    private fun initMyBl() {
        NetStatusHandler.instance.initBugly(this)
    }

    private fun initfW() {
        NetStatusHandler.instance.initRtc(this)
    }


    //用于获取设备信息
    private fun collectDeviceInfo() { //获取versionName
        try {
            val pi: PackageInfo? = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                // A missing versionName is stored as the literal text "null".
                val versionName = if (pi.versionName == null) "null" else pi.versionName
                val versionCode = pi.versionCode.toString() + ""
                infos["versionName"] = versionName!!
                infos["versionCode"] = versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        //使用反射来获取设备信息.藉由此可以看到 Build 这个类,就是记录 手机 厂商 版本号等信息
        val fields: Array<Field> = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                infos[field.name] = field[null].toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns true for null, empty or all-whitespace text; for example " \t" gives true and " a"
     * gives false.
     */
    private fun isSpace(s: String?): Boolean {
        if (s == null) {
            return true
        }
        for (i in 0 until s.length) {
            if (!Character.isWhitespace(s[i])) {
                return false
            }
        }
        return true
    }

    /**
     * Gives "" for a blank name or a package that is not found, and null when the package has no
     * versionName.
     */
    open fun getAppVersionName(packageName: String?): String? {
        var versionName: String? = ""
        if (!isSpace(packageName)) {
            try { // ---get the package info---
                val pm: PackageManager = packageManager
                val pi: PackageInfo? = packageName?.let { pm.getPackageInfo(it, 0) }
                versionName = pi?.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return versionName
    }

    var sysTime: Long = 0


    /**
     * Does nothing for null. The report is built on the io scheduler, but blockingSubscribe makes
     * the caller wait until it has been written. It holds the infos lines, a timestamp and the
     * stack traces, and is appended to a daily file under <external storage>/<packageName>/Log/.
     * Any failure while writing is dropped without notice.
     */
    fun handleException(ex: Throwable?) {
        if (ex == null) {
            return
        }
        Flowable.just(ex)
            .subscribeOn(Schedulers.io())
            .map(object : Function<Any, Unit> {
                override fun apply(t: Any) {
                    val sb: StringBuffer = StringBuffer()
                    for ((key, value) in infos) {
                        sb.append("$key=$value\n")
                    }
                    val writer: StringWriter = StringWriter()
                    val printWriter: PrintWriter = PrintWriter(writer)
                    ex.printStackTrace(printWriter)
                    // Prints each cause in the chain in turn until it reaches one with no cause.
                    var cause: Throwable? = ex.cause
                    while (cause != null) {
                        cause.printStackTrace(printWriter)
                        cause = cause.cause
                    }
                    printWriter.close()
                    val result: String = writer.toString()
                    // A local value, not the sysTime property. It is used for both the entry
                    // timestamp and the file name, so they always agree.
                    val sysTime: Long = System.currentTimeMillis()
                    sb.append(toDefaultTime(sysTime) + " : " + result)
                    try {
                        val timestamp: String? = toTime(sysTime, "yyyy-MM-dd")
                        // The name holds only the date, so all crashes on one calendar day are
                        // appended to the same file.
                        val fileName = "log-$timestamp.log"
                        if (Environment.getExternalStorageDirectory() != null) {
                            val path: String = Environment.getExternalStorageDirectory().absolutePath + "/" + packageName + "/Log/"
                            val dir = File(path)
                            if (!dir.exists()) {
                                dir.mkdirs()
                            }
                            // Opened in append mode (true), so earlier reports in the file are
                            // kept.
                            val fw = FileWriter(path + fileName, true)
                            try {
                                fw.write(sb.toString())
                                fw.write("\r\n")
                            } finally {
                                fw.close()
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }).blockingSubscribe(UnitConsumer.instance)
    }

    protected open fun isMainProcess() = AppUtil.isMainProcess(this)

    /**
     * Returns false by default, so crash logging stays off unless a subclass overrides this to
     * return true.
     */
    protected open fun shouldWriteLog(): Boolean {
        return false
    }

    companion object {
        lateinit var baseApp: BaseApplication
    }
}
