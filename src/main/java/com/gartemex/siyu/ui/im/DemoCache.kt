package com.gartemex.siyu.ui.im

/** The IM account logged in on this device (set once the IM login succeeds). */
object DemoCache {
    @get:JvmName("account")
    @set:JvmName("account")
    var account: String? = null

    @JvmStatic
    fun getAccount(): String? = account

    @JvmStatic
    fun setAccount(account: String?) {
        this.account = account
    }
}
