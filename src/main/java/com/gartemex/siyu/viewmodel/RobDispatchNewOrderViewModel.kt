/*
 * Holds a new-order count as observable live data. Clearing adds nothing beyond the base class.
 */
package com.gartemex.siyu.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class RobDispatchNewOrderViewModel : ViewModel() {
    val newOrderCount: MutableLiveData<Int> = MutableLiveData()

    override fun onCleared() {
        super.onCleared()
    }
}
