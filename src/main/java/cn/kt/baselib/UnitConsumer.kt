/*
 * Consumer that ignores each Unit it gets, used as the subscriber for blockingSubscribe in
 * handleException.
 */
package cn.kt.baselib

import io.reactivex.functions.Consumer

internal class UnitConsumer<T> : Consumer<Unit> {
    override fun accept(unit: Unit?) {
    }

    companion object {
        val instance = UnitConsumer<Any>()
    }
}
