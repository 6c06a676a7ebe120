package cn.kt.baselib.utils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Works on the io threads and delivers on the main thread. */
fun <T> Flowable<T>.defaultScheduler(): Flowable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Works and delivers on the io threads. */
fun <T> Flowable<T>.ioScheduler(): Flowable<T> =
    subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

fun <T> defaultScheduler(flowable: Flowable<T>): Flowable<T> = flowable.defaultScheduler()

fun <T> ioScheduler(flowable: Flowable<T>): Flowable<T> = flowable.ioScheduler()
