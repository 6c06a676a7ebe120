/*
 * Posts a multipart request through Api's uploadFile, parses the raw body as a Resp of String, and
 * emits a single URL or an ApiException. The public methods only choose the type name and the
 * content type, and upload does the rest.
 */
package com.gartemex.siyu.net

import com.gartemex.siyu.bean.Resp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Flowable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Uploads a local file to the backend (multipart part "file", part "type" = what it is) and emits
 * the URL the server keeps it under.
 */
object FileUpload {
    const val UPLOAD_FILE = "file/upload"

    fun uploadImage(file: File): Flowable<String> = upload(file, MediaType.IMAGE.name, "image/*")

    fun uploadVideo(file: File): Flowable<String> = upload(file, MediaType.VIDEO.name, "video/*")

    fun uploadMedia(file: File, type: MediaType): Flowable<String> {
        val contentType = when (type) {
            MediaType.VIDEO -> "video/*"
            MediaType.VOICE -> "audio/*"
            else -> "image/*"
        }
        return upload(file, type.name, contentType)
    }

    private fun upload(file: File, type: String, contentType: String): Flowable<String> {
        val parts = listOf(
            MultipartBody.Part.createFormData(
                "file", file.name,
                RequestBody.create(okhttp3.MediaType.parse(contentType), file)
            ),
            MultipartBody.Part.createFormData("type", type)
        )
        // The body is parsed by hand with a TypeToken, because uploadFile yields a raw body and
        // not a typed Resp.
        return Api.get().uploadFile(UPLOAD_FILE, parts).flatMap { body ->
            val resp: Resp<String> = Gson().fromJson(
                body.charStream(), object : TypeToken<Resp<String>>() {}.type
            )
            val url = resp.data
            // A success code with null or empty data still errors, carrying the server's code and
            // msg.
            if (resp.isSuccess && !url.isNullOrEmpty()) Flowable.just(url)
            else Flowable.error(ApiException(resp.code, resp.msg))
        }
    }
}
