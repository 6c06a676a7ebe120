/*
 * Base view model that posts request status to mAction and results to mResult, collecting each
 * Disposable from onBindHelper in one CompositeDisposable that onCleared disposes.
 */
package com.gartemex.siyu.net.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.viewmode.BaseViewModel
import com.gartemex.siyu.net.HttpAction
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseApiViewModel<T> : BaseViewModel(), RequestHelper {

    private val compositeDisposable = CompositeDisposable()

    val mAction = MutableLiveData<HttpAction>()
    val mResult = MutableLiveData<T>()

    val action: MutableLiveData<HttpAction>
        get() = mAction

    /**
     * Runs during construction: loadData is called with no arguments unless initLoad is overridden
     * to return false.
     */
    init {
        if (initLoad()) {
            loadData()
        }
    }

    protected open fun initLoad(): Boolean {
        return true
    }

    abstract fun loadData(vararg params: Any)

    override fun onBindHelper(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    // Action code 4: request finished
    override fun onRequestFinish() {
        mAction.value = HttpAction(4)
    }

    // Action code 5: show an error message
    override fun errorToast(msg: String?) {
        // msg may be null; it is stored on the action unchanged.
        mAction.value = HttpAction(5).apply { message = msg }
    }

    override fun onCleared() {
        super.onCleared()
        // Skips disposing if the composite is already disposed.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }
}
