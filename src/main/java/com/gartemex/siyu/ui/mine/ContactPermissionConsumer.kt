/*
 * Opens the customer-service chat screen once storage permission is granted, passing the logged-in
 * user's nickname, phone, avatar and user id as client info. A denial instead shows one of two
 * toasts naming the permission, chosen by whether the system would still show a rationale.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.widget.Toast
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.getPhone
import com.gartemex.siyu.util.getUserId
import com.meiqia.meiqiasdk.util.MQIntentBuilder
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.functions.Consumer

class ContactPermissionConsumer(private val listener: ContactClickListener) :
    Consumer<Permission> {
    override fun accept(permission: Permission) {
        if (permission.granted) {
            val map = HashMap<String, String>()

            val loginUserInfo = listener.activity.getLoginUserInfo()
            // Missing user info or phone falls back to empty strings, so every map value is
            // non-null.
            map["name"] = loginUserInfo?.nickName ?: ""
            map["tel"] = listener.activity.getPhone() ?: ""
            map["avatar"] = loginUserInfo?.avatar ?: ""
            // The comment entry carries the user id from getUserId.
            map["comment"] = getUserId(listener.activity)

            val intent: Intent = MQIntentBuilder(listener.activity)
                .setClientInfo(map) //设置顾客信息集合
                .build()
            // Started from the certification activity held by the listener.
            listener.activity.startActivity(intent)
        } else if (permission.shouldShowRequestPermissionRationale) {
            // Denied permission without ask never again
            Toast.makeText(
                listener.activity.applicationContext,
                "请打开权限:" + permission.name,
                Toast.LENGTH_SHORT
            )
                .show()
        } else {
            // Denied permission with ask never again
            // Need to go to the settings
            Toast.makeText(
                listener.activity.applicationContext,
                "应用需要权限:" + permission.name,
                Toast.LENGTH_SHORT
            )
                .show();
        }
    }
}
