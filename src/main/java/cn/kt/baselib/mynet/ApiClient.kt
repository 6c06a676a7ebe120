package cn.kt.baselib.mynet

import com.google.gson.Gson

import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches the app's status from the status service and hands it to the callback. The service's address is the
 * system property "siyu.status.url"; without it nothing is fetched. A refused or failed request calls nothing.
 */
class ApiClient {
    private val client by lazy { OkHttpClient() }

    fun fetchData(callback: (MyBean) -> Unit) {
        val url = System.getProperty("siyu.status.url").takeUnless { it.isNullOrEmpty() } ?: return
        Flowable.fromCallable {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("status " + response.code())
                Gson().fromJson(response.body()!!.charStream(), MyBean::class.java)
            }
        }.subscribeOn(Schedulers.io())
            .subscribe({ callback(it) }, { it.printStackTrace() })
    }

    companion object {
        val instance by lazy { ApiClient() }
    }
}
