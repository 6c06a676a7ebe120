package cn.kt.baselib.utils

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Works on the io threads and delivers on the main thread. */
fun <T> Flowable<T>.defaultScheduler(): Flowable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Delivers on the main thread. (Used on view events, which must be subscribed to on the main
 * thread, so the subscription stays where it is.)
 */
fun <T> Observable<T>.defaultScheduler(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

/** Works and delivers on the io threads. */
fun <T> Flowable<T>.ioScheduler(): Flowable<T> =
    subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

@JvmName("defaultSchedulerOf")
fun <T> defaultScheduler(flowable: Flowable<T>): Flowable<T> = flowable.defaultScheduler()

@JvmName("ioSchedulerOf")
fun <T> ioScheduler(flowable: Flowable<T>): Flowable<T> = flowable.ioScheduler()
