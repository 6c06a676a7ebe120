/*
 * Reads typed values out of a Gson JsonObject without ever throwing. Each public reader hands its
 * key, its default and a conversion to the one private helper, which decides when the default is
 * returned instead.
 */
package cn.kt.baselib.utils

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * org.json-style readers for Gson's JsonObject: a missing key, a JSON null, a value of another
 * type or a null object all give the default.
 */
private inline fun <R> JsonObject?.opt(key: String, def: R, read: (JsonElement) -> R): R {
    // The safe call gives null both for a null receiver and for a key that is absent.
    val e = this?.get(key)
    if (e == null || e.isJsonNull) return def
    // Gson's as-conversions throw on a value of another kind, for example asInt on the string
    // "abc", so that case also returns def.
    return try { read(e) } catch (ex: RuntimeException) { def }
}

/**
 * A primitive gives its text, so the number 5 gives "5", while an object or an array gives its
 * JSON text rather than the default.
 */
fun JsonObject?.optString(key: String, def: String = ""): String = opt(key, def) { if (it.isJsonPrimitive) it.asString else it.toString() }

fun JsonObject?.optInt(key: String, def: Int = 0): Int = opt(key, def) { it.asInt }

fun JsonObject?.optLong(key: String, def: Long = 0L): Long = opt(key, def) { it.asLong }

fun JsonObject?.optFloat(key: String, def: Float = 0f): Float = opt(key, def) { it.asFloat }

fun JsonObject?.optDouble(key: String, def: Double = 0.0): Double = opt(key, def) { it.asDouble }

fun JsonObject?.optBoolean(key: String, def: Boolean = false): Boolean = opt(key, def) { it.asBoolean }

/**
 * A value that is present but is not an object gives null and no exception.
 */
fun JsonObject?.optJsonObj(key: String): JsonObject? = opt(key, null) { if (it.isJsonObject) it.asJsonObject else null }

fun JsonObject?.optJsonArray(key: String): JsonArray? = opt(key, null) { if (it.isJsonArray) it.asJsonArray else null }
