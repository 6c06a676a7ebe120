/*
 * Opens the Meiqia chat screen from the store order detail screen, but only after the
 * storage-write permission is granted. Before opening, it passes the logged-in user's nickname,
 * phone, avatar and user id as client info. If the permission is denied, it shows one of two
 * toasts, depending on whether the system can still ask again.
 */
package com.gartemex.siyu.ui.store.activity

import android.Manifest
import android.view.View
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.getPhone
import com.gartemex.siyu.util.getUserId
import com.meiqia.meiqiasdk.util.MQIntentBuilder
import com.tbruyelle.rxpermissions2.RxPermissions
import splitties.toast.toast

class ContactServiceClickListener(private val activity: StoreOrderDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        RxPermissions(activity).requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
            if (it.granted) {// 用户已经同意该权限
                // Missing values become empty strings, so no client-info entry is ever null; the
                // "comment" slot carries the user id.
                val clientInfo = HashMap<String, String>()
                val userInfo = getLoginUserInfo(activity)
                clientInfo["name"] = userInfo?.nickName ?: ""
                clientInfo["tel"] = getPhone(activity) ?: ""
                clientInfo["avatar"] = userInfo?.avatar ?: ""
                clientInfo["comment"] = getUserId(activity)
                val intent = MQIntentBuilder(activity).setClientInfo(clientInfo).build()
                activity.startActivity(intent)
            } else if (it.shouldShowRequestPermissionRationale) {// 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                activity.toast("请打开权限:${it.name}")
            } else {// 用户拒绝了该权限，并且选中『不再询问』
                activity.toast("应用需要权限:${it.name}")
            }
        }
    }
}
