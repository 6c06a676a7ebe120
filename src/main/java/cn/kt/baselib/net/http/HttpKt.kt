package cn.kt.baselib.net.http

import cn.kt.baselib.net.ApiService
import io.reactivex.Flowable
import okhttp3.ResponseBody

/** A GET of the path with no query parameters. */
fun ApiService.httpGet(url: String): Flowable<ResponseBody> = get(url)
