/*
 * Extensions that show a short Toast through the application context and return the Toast that was
 * shown.
 */
package com.example.inline

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * 在Activity中或者Application弹出Toast
 */
fun Context.toast(message: CharSequence): Toast = Toast.makeText(
    applicationContext,
    message,
    Toast.LENGTH_SHORT
).also { it.show() }

/**
 * 在Fragment中弹出Toast
 */
fun Fragment.toast(message: CharSequence) = activity?.let {
    // Returns null and shows nothing when the fragment has no activity.
    Toast.makeText(
        it.applicationContext,
        message,
        Toast.LENGTH_SHORT
    ).also { toast -> toast.show() }
}
