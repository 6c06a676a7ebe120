/*
 * Adds toJson extensions that parse JSON from a String, JsonReader, Reader or JsonElement into the
 * caller's reified type through a new Gson instance on each call; the result is the parsed value,
 * not JSON text.
 */
package com.example.inline

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import java.io.Reader

inline fun <reified T> String.toJson(): T {
    val gson = Gson()
    // The anonymous TypeToken subclass keeps the full reified type, generic arguments included, so
    // List<Foo> parses to Foo elements rather than plain maps.
    val type = object : TypeToken<T>() {}.type
    return gson.fromJson(this, type)
}

inline fun <reified T> JsonReader.toJson(): T {
    val gson = Gson()
    val type = object : TypeToken<T>() {}.type
    return gson.fromJson(this, type)
}

inline fun <reified T> Reader.toJson(): T {
    val gson = Gson()
    val type = object : TypeToken<T>() {}.type
    return gson.fromJson(this, type)
}

inline fun <reified T> JsonElement.toJson(): T {
    val gson = Gson()
    val type = object : TypeToken<T>() {}.type
    return gson.fromJson(this, type)
}
