/*
 * Posts a PublishDynamic as a request body to blog/blogInfo and emits the raw ResponseBody, with
 * the call set to the io scheduler.
 */
package com.gartemex.siyu.ui.main

import cn.kt.baselib.utils.ioScheduler

import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.main.bean.PublishDynamic

import io.reactivex.Flowable
import io.reactivex.functions.Function

import okhttp3.ResponseBody

private object PublishDynamicMapper : Function<PublishDynamic, Flowable<ResponseBody>> {

    override fun apply(dynamic: PublishDynamic): Flowable<ResponseBody> = Api.get()
            .post("blog/blogInfo", dynamic.toRequestBody())
            .ioScheduler()
}
