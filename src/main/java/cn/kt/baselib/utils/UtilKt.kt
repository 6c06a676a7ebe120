/*
 * Android helpers for logging, storage, device identity and WebView content. They report free
 * external storage in MiB and derive a device UUID by hashing the `ANDROID_ID` and telephony
 * identifiers. They also wrap an HTML fragment in a full page sized to the screen for a WebView.
 * Log output is written only when the matching `BaseLib` flags are on, and it is tagged with the
 * receiver's simple class name.
 */
@file:JvmName("UtilKt")

package cn.kt.baselib.utils

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.webkit.WebView

import cn.kt.baselib.BaseLib
import cn.kt.baselib.LoggerHelper

import com.tencent.bugly.crashreport.BuglyLog

import java.util.UUID

/**
 * Anonymous classes have an empty simple name, so they and null receivers use the fixed tag "Log".
 */
private fun Any?.getClassName():String{
    return if(this != null){
        val clazz = this.javaClass
        if(!clazz.isAnonymousClass){
            clazz.simpleName
        }else{
            "Log"
        }
    }else{
        "Log"
    }
}
fun Any.getSDFreeSize():Long{
    //取得sdcard文件路径
    val file = Environment.getExternalStorageDirectory()
    val statFs = StatFs(file.path)
    // 获取系统中每一个block的byte 数

    val blockSize: Long
    val blockCount: Long
    // The long-returning `StatFs` accessors exist only from API 18, so older devices use the int
    // versions widened to `Long`.
    if (Build.VERSION.SDK_INT >= 18) {
        blockSize = statFs.blockSizeLong
        // 获取可用block的个数
        blockCount = statFs.availableBlocksLong
    } else {
        @Suppress("DEPRECATION")
        blockSize = statFs.blockSize.toLong()
        // 获取可用block的个数
        @Suppress("DEPRECATION")
        blockCount = statFs.availableBlocks.toLong()
    }
    // Converts available bytes to MiB, truncating. For example, 4096-byte blocks × 262 144 blocks
    // is 1 GiB, which gives 1024.
    return blockSize * blockCount / 1024 / 1024
}

fun Context.getUUID():String{

    try{
        val tm = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Prefixing with an empty string turns a null ID into the text "null", so hashing never
        // sees null.
        val SerialNum = "" + Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID) //ANDROID_ID
        val tmDevice = "" + tm.deviceId //取出设备ID

        val tmSerial = "" + tm.simSerialNumber //取出SIM卡序列号
        // The `ANDROID_ID` hash fills the high 64 bits. The device ID hash, shifted 32, is ORed
        // with the SIM serial hash to fill the low 64 bits.
        val deviceUuid = UUID(SerialNum.hashCode().toLong(), (tmDevice.hashCode().toLong() shl 32) or tmSerial.hashCode().toLong())
        return deviceUuid.toString()
    }catch (e:SecurityException){
        e.printStackTrace()
    }
    return ""
}

/**
 * `data` is concatenated into the body `div` as is. A null `data` therefore appears as the text
 * "null", and markup in `data` is not escaped.
 */
fun WebView.loadDataAutoFill(data: String?, mimeType: String = "text/html; charset=utf-8", encoding: String = "utf-8"){
    val CONTENT_HTML = ("<!DOCTYPE html>\n"
            + "<html lang=\"en\">\n"
            + "<head>\n"
            + "    <meta charset=\"UTF-8\">"
            + "    <meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\"/>\n"
            + "    <script>"
            + "    </script>"
            + "    <style>        *{margin:0.1rem;padding:0;}body{height:100%;overflow-x: hidden;}img{max-width:100% !important;}    </style></head><body>    <div id=\"content\" style=\"overflow-x: hidden;\">"
            + data + "</div></body></html>")
    this.loadData(CONTENT_HTML, mimeType, encoding)
            }
/**
 * Writes to both logcat at error level and the floating `LoggerHelper`, but only while
 * `BaseLib.FLOATLOG` is on.
 */
fun Any?.log(msg:Any?){
    if(BaseLib.FLOATLOG){
        Log.e(getClassName(),"--------$msg")
        LoggerHelper.setLog(msg)
    }
}
/**
 * The Bugly log and the floating log are gated by separate flags, so either, both or neither may
 * receive the message.
 */
fun Any?.logBug(msg: Any?){
    if(BaseLib.BUGLYLOGSHOW){
        BuglyLog.e(getClassName(), "--------$msg")
    }
    if(BaseLib.FLOATLOG){
        LoggerHelper.setLog(msg)
    }
}
