package com.gartemex.siyu.net

import com.gartemex.siyu.util.Const
import com.google.gson.GsonBuilder
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The Retrofit of the app's backend. Every request carries the stored login token and user id as
 * headers. The server is [Api.BASE_URL], or [Api.TEST_IP] after the settings switch stored
 * [ChangeUrlType.OFFLINE] under "urlType".
 */
class RRetrofit private constructor(val baseUrl: String) {

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val builder = chain.request().newBuilder()
                    val mmkv = MMKV.defaultMMKV()
                    val token = mmkv?.decodeString(Const.TOKEN, "") ?: ""
                    val userId = mmkv?.decodeString(Const.USER_ID, "") ?: ""
                    if (token.isNotEmpty()) builder.header(Const.TOKEN, token)
                    if (userId.isNotEmpty()) builder.header(Const.USER_ID, userId)
                    chain.proceed(builder.build())
                }
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    companion object {
        /** System property that points the test server ([Api.TEST_IP]) at another address, as "siyu.api" does the main one. */
        const val TEST_PROPERTY = "siyu.api.test"

        @Volatile
        private var instance: RRetrofit? = null

        /** The server address requests go to now, always ending with a slash. */
        @JvmStatic
        fun currentBaseUrl(): String {
            val urlType = MMKV.defaultMMKV()?.decodeInt(Const.URL_TYPE, ChangeUrlType.ONLINE.value)
            return if (urlType == ChangeUrlType.OFFLINE.value) "${System.getProperty(TEST_PROPERTY, Api.TEST_IP)}/" else Api.BASE_URL
        }

        /** Built again when the server address has changed since the last call. */
        @JvmStatic
        fun getInstance(): RRetrofit {
            val url = currentBaseUrl()
            instance?.let { if (it.baseUrl == url) return it }
            return synchronized(this) {
                instance?.takeIf { it.baseUrl == url } ?: RRetrofit(url).also { instance = it }
            }
        }
    }
}
