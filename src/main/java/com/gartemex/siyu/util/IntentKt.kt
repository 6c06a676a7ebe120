/*
 * Builds intents for an Activity class given as a reified type argument and fills them with
 * key/value extras. Every start helper goes through intentOf, which hands the pairs to
 * fillIntentArguments, and that function picks the putExtra overload from each value's runtime
 * type. The helpers differ only in their receiver (Context, Fragment or Activity), in whether a
 * request code is passed, and, for jump, in an optional block that edits the intent before it is
 * sent.
 */
package com.gartemex.siyu.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * Puts each pair into [intent] as an extra of the value's own type; a null value is stored as a
 * null String extra.
 */
fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>) {
    params.forEach {
        val key = it.first
        // Branches are tried from the top, so the first match wins: a Bundle goes in as a Bundle
        // although it is also Parcelable, and a value that is both Parcelable and Serializable
        // goes in as Parcelable. Any other type throws IllegalArgumentException.
        when (val value = it.second) {
            // The cast to String? is needed because a bare null would match several putExtra
            // overloads and would not compile.
            null -> intent.putExtra(key, null as String?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Char -> intent.putExtra(key, value)
            is Short -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Byte -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            is IntArray -> intent.putExtra(key, value)
            is LongArray -> intent.putExtra(key, value)
            is FloatArray -> intent.putExtra(key, value)
            is DoubleArray -> intent.putExtra(key, value)
            is CharArray -> intent.putExtra(key, value)
            is ShortArray -> intent.putExtra(key, value)
            is BooleanArray -> intent.putExtra(key, value)
            is ByteArray -> intent.putExtra(key, value)
            is Array<*> -> when {
                // isArrayOf tests the array's element class, not its contents: an Array<Any>
                // holding only strings skips these three branches and is stored as a Serializable.
                value.isArrayOf<String>() -> intent.putExtra(key, value)
                value.isArrayOf<CharSequence>() -> intent.putExtra(key, value)
                value.isArrayOf<Parcelable>() -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value as Serializable)
            }
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
}

/** Adds [params] to this intent as extras and returns it. */
@JvmName("fillIntentVararg")
fun Intent.fillIntentArguments(vararg params: Pair<String, Any?>): Intent = apply { fillIntentArguments(this, params) }

/**
 * On the JVM a vararg is an array and an extension receiver is the first parameter, so this
 * function, the vararg one and the top-level fillIntentArguments would all be (Intent, Pair[]);
 * the JvmName annotations keep them apart.
 */
@JvmName("fillIntentArray")
fun Intent.fillIntentArguments(params: Array<out Pair<String, Any?>>): Intent = apply { fillIntentArguments(this, params) }

/** An intent for [T] carrying [params] as extras. */
inline fun <reified T : Activity> Context.intentOf(vararg params: Pair<String, Any?>): Intent =
    Intent(this, T::class.java).also { fillIntentArguments(it, params) }

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(intentOf<T>(*params))

/**
 * requireContext throws IllegalStateException when the fragment is not attached, so the Fragment
 * helpers here may only be called while it is.
 */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(requireContext().intentOf<T>(*params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(intentOf<T>(*params), requestCode)

/** The result comes back to this fragment's onActivityResult. */
inline fun <reified T : Activity> Fragment.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(requireContext().intentOf<T>(*params), requestCode)

/** The result comes back to the fragment's activity, not to the fragment. */
inline fun <reified T : Activity> Fragment.startDostActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    requireActivity().startActivityForResult(requireContext().intentOf<T>(*params), requestCode)

inline fun <reified T : Activity> Activity.startActivityForArguments(vararg params: Pair<String, Any?>) =
    startActivity(intentOf<T>(*params))

inline fun <reified T : Activity> Activity.startActivityForResultArguments(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(intentOf<T>(*params), requestCode)

/** Starts [T] with [params]; [block] may change the intent (flags ...) first. */
inline fun <reified T : Activity> Context.jump(vararg params: Pair<String, Any?>, block: Intent.() -> Unit = {}) =
    startActivity(intentOf<T>(*params).apply(block))

inline fun <reified T : Activity> Context.jump(requestCode: Int, vararg params: Pair<String, Any?>, block: Intent.() -> Unit = {}) {
    val intent = intentOf<T>(*params).apply(block)
    // Context itself has no startActivityForResult, so from a non-Activity context the request
    // code is dropped and the activity is started without a result.
    if (this is Activity) startActivityForResult(intent, requestCode) else startActivity(intent)
}

inline fun <reified T : Activity> Fragment.jump(vararg params: Pair<String, Any?>, block: Intent.() -> Unit = {}) =
    startActivity(requireContext().intentOf<T>(*params).apply(block))

inline fun <reified T : Activity> Fragment.jump(requestCode: Int, vararg params: Pair<String, Any?>, block: Intent.() -> Unit = {}) =
    startActivityForResult(requireContext().intentOf<T>(*params).apply(block), requestCode)
