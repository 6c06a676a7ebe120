/*
 * Extension functions that pass an RxJava Disposable to a base activity, fragment or dialog
 * fragment through its onBindHelper, with one overload for each host type.
 */
package cn.kt.baselib.utils

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.fragment.BaseFragment

import io.reactivex.disposables.Disposable

fun Disposable.bind(activity: BaseActivity) {
    activity.onBindHelper(this)
}

fun Disposable.bind(fragment: BaseFragment) {
    fragment.onBindHelper(this)
}

fun Disposable.bind(fragment: BaseDialogFragment<*>) {
    fragment.onBindHelper(this)
}
