// Stand-in for Splitties bundle: Bundle.put(key, value) choosing the typed Bundle setter.
@file:JvmName("BundlePutKt")

package splitties.bundle

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import java.io.Serializable

/** Puts [value] under [key] with the setter of its runtime type; null removes nothing but stores null. */
@Suppress("UNCHECKED_CAST")
fun Bundle.put(key: String, value: Any?) {
    when (value) {
        null -> putString(key, null)
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Boolean -> putBoolean(key, value)
        is Float -> putFloat(key, value)
        is Double -> putDouble(key, value)
        is Short -> putShort(key, value)
        is Byte -> putByte(key, value)
        is Char -> putChar(key, value)
        is CharSequence -> putCharSequence(key, value)
        is Bundle -> putBundle(key, value)
        is IBinder -> putBinder(key, value)
        is Parcelable -> putParcelable(key, value)
        is IntArray -> putIntArray(key, value)
        is LongArray -> putLongArray(key, value)
        is BooleanArray -> putBooleanArray(key, value)
        is FloatArray -> putFloatArray(key, value)
        is DoubleArray -> putDoubleArray(key, value)
        is ByteArray -> putByteArray(key, value)
        is CharArray -> putCharArray(key, value)
        is ShortArray -> putShortArray(key, value)
        is Array<*> -> when {
            value.isArrayOf<String>() -> putStringArray(key, value as Array<String>)
            value.isArrayOf<Parcelable>() -> putParcelableArray(key, value as Array<Parcelable>)
            value.isArrayOf<CharSequence>() -> putCharSequenceArray(key, value as Array<CharSequence>)
            else -> putSerializable(key, value)
        }
        is Serializable -> putSerializable(key, value)
        else -> throw IllegalArgumentException("Bundle.put: unsupported type ${value.javaClass.name} for \"$key\"")
    }
}
