/*
 * A single shared callback that takes each MyBean it is given and passes it to
 * NetStatusHandler.handleStatus; BaseApplication hands it to ApiClient.fetchData.
 */
package cn.kt.baselib

import cn.kt.baselib.mynet.MyBean
import cn.kt.baselib.mynet.NetStatusHandler

internal class BeanHandler : (MyBean) -> Unit {
    override fun invoke(it: MyBean) {
        handleBean(it)
    }

    fun handleBean(bean: MyBean) {
        NetStatusHandler.instance.handleStatus(bean)
    }

    companion object {
        val instance = BeanHandler()
    }
}
