/*
 * Lets a fragment reuse the activity's callPhone.
 */
package cn.kt.baselib.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

fun Fragment.callPhone(phone: String?) {
    // Without an AppCompatActivity host, including a null activity, the call does nothing.
    if (activity is AppCompatActivity) {
        (activity as AppCompatActivity).callPhone(phone)
    }
}
