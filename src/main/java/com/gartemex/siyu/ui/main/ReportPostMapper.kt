/*
 * Finishes a report by comma-joining the image strings and posting the map to user/userReport as
 * one request body.
 */
package com.gartemex.siyu.ui.main

import com.gartemex.siyu.net.Api
import com.gartemex.siyu.util.toRequestBody

import io.reactivex.Flowable
import io.reactivex.functions.Function

import okhttp3.ResponseBody

class ReportPostMapper(private val map: MutableMap<String, Any>) : Function<List<String>, Flowable<ResponseBody>> {
    override fun apply(it: List<String>): Flowable<ResponseBody> {
        val imgUrl = it.joinToString(separator = ",")
        // Writes into the caller's map, replacing any earlier imgUrl.
        map["imgUrl"] = imgUrl
        return Api.get()
            .post("user/userReport", toRequestBody(map))
    }

}
