/*
 * Shares the chosen ornament between observers: changeOrnament posts it from any thread, and
 * ornament exposes the same LiveData for reading.
 */
package com.gartemex.siyu.ui.mine.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.gartemex.siyu.ui.mine.bean.OrnamentBean

class OrnamentViewModel : ViewModel() {

    private val mOrnament =  MutableLiveData<OrnamentBean>()


    fun changeOrnament(bean: OrnamentBean){
        mOrnament.postValue(bean)
    }

    val ornament: MutableLiveData<OrnamentBean> get() = mOrnament

}
