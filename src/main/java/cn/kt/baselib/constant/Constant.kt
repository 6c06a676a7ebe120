package cn.kt.baselib.constant

/**
 * Values the app fills at start and reads later: the client's version name and the push registration id.
 */
object Constant {
    @get:JvmName("clientVersionValue")
    @set:JvmName("clientVersionValue")
    var clientVersion: String = ""

    var registrationID: String? = null

    fun getClientVersion(): String = clientVersion
}
