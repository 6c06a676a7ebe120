package cn.kt.baselib.utils

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * Runtime permissions: asks for all of them at once, then calls granted() when every one was
 * given and denied() otherwise (with a short notice when showTip is true).
 */
object PermissionUtils {
    fun requestPemission(activity: FragmentActivity, showTip: Boolean, granted: () -> Unit, denied: () -> Unit,
                         vararg permissions: String) {
        RxPermissions(activity).request(*permissions).subscribe { ok ->
            if (ok) granted() else {
                if (showTip) Toast.makeText(activity, "权限未开启", Toast.LENGTH_SHORT).show()
                denied()
            }
        }
    }
}
