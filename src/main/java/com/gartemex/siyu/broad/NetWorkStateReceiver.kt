/*
 * Reacts to connectivity broadcasts by logging the change and telling the user about the network
 * state in a toast, with a separate path for each Android API range. Below API 21 it checks the
 * wifi and mobile NetworkInfo objects. From 21 to 22 it lists every known network. From 23 on it
 * inspects the capabilities of the active network and, when one exists, sends a local reconnect
 * broadcast. No state is kept between calls, so each broadcast is handled on its own.
 */
package com.gartemex.siyu.broad

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.widget.Toast

import cn.kt.baselib.utils.log

import com.gartemex.siyu.util.sendLocalBroadcast

import splitties.init.appCtx
import splitties.toast.toast

class NetWorkStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        log(this, "网络状态发生变化")
        /**
         * android.os.Build.VERSION_CODES
         * 最新版本的地址：http://developer.android.com/reference/android/os/Build.VERSION_CODES.html
         */

        //获取手机的连接服务管理器，这里是连接管理器类
        val cm = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        //wifi的状态 : CONNECTED,DISCONNECTED,DISCONNECTING,UNKNOWN
        if (android.os.Build.VERSION.SDK_INT < 21) {
            //API level 小于21
            val wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            //NetworkInfo对象为空 则代表没有网络
            val mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            // A null NetworkInfo counts as disconnected because only == true passes; for example,
            // a null wifi entry with connected mobile reaches the third branch.
            if (wifiInfo?.isConnected == true && mobileInfo?.isConnected == true) {
                Toast.makeText(context, "WIFI已连接,移动数据已连接", Toast.LENGTH_SHORT).show()
            } else if (wifiInfo?.isConnected == true && mobileInfo?.isConnected != true) {
                Toast.makeText(context, "WIFI已连接,移动数据已断开", Toast.LENGTH_SHORT).show()
            } else if (wifiInfo?.isConnected != true && mobileInfo?.isConnected == true) {
                Toast.makeText(context, "WIFI已断开,移动数据已连接", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "WIFI已断开,移动数据已断开", Toast.LENGTH_SHORT).show()
            }

        } else
        //API level 大于等于21 小于 23
            if (android.os.Build.VERSION.SDK_INT >= 21 && android.os.Build.VERSION.SDK_INT < 23) {
                val msgBuffer = StringBuilder()
                val networks = cm.allNetworks

                for (network in networks) {
                    // Networks whose NetworkInfo is null are skipped and add nothing to the
                    // message.
                    val networkInfo = cm.getNetworkInfo(network) ?: continue
                    // Each network adds its type name and state followed by a space, giving text
                    // such as "WIFI 已连接 MOBILE 已断开 ".
                    msgBuffer.append(
                            networkInfo.typeName
                                    + " "
                                    + if (networkInfo.isConnected) "已连接" else "已断开"
                    )
                    msgBuffer.append(" ")
                }
                log(this, "网络状态发生变化$msgBuffer")
                // If no network had info, the toast shows an empty message.
                appCtx.toast(msgBuffer.toString().toString())
            } else {
                println("API level 大于23")
                /*使用getNetworkCapabilities,getNetworkInfo过时*/
                val network = cm.activeNetwork
                // Null capabilities are treated as having no active network and lead to the "no
                // connection" branch.
                val capabilities = cm.getNetworkCapabilities(network)
                if (capabilities != null) {
                    // The reconnect broadcast is sent before the transport is checked, so it fires
                    // for any active network, even one matching none of the five transports below,
                    // which gets no toast.
                    context.sendLocalBroadcast("com.gartemex.siyu.action.GAME_RECONNECTING")//网络已连接，发送重连广播
                    //判断网络连接方式
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        // The transports are tested in a fixed order and only the first match is
                        // logged and shown.
                        log(this, "网络状态发生变化蜂窝网络>>>>>>>>")
                        appCtx.toast("当前使用蜂窝网络连接")
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        log(this, "网络状态发生变化wifi>>>>>>>>")
                        appCtx.toast("当前使用wifi连接")
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                        log(this, "网络状态发生变化蓝牙>>>>>>>>")
                        appCtx.toast("当前使用蓝牙连接")
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        log(this, "网络状态发生变化以太网>>>>>>>>")
                        appCtx.toast("当前使用以太网连接")
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        log(this, "网络状态发生变化VPN>>>>>>>>")
                        appCtx.toast("当前使用VPN连接")
                    }
                } else {
                    log(this, "网络状态发生变化无网络连接>>>>>>>>")
                    appCtx.toast("当前无网络连接")
                }
            }
    }
}
