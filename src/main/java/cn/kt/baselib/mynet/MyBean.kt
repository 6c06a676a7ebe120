package cn.kt.baselib.mynet

/**
 * What ApiClient.fetchData hands to its callback; [code] is one of the HelloType codes.
 */
data class MyBean(val code: String? = null)
