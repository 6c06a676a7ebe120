/*
 * Holds the guessing-game team list and the latest ready-change user id as LiveData for observers.
 * teamList fills the list from the server, and readyChange pushes a user id.
 */
package com.gartemex.siyu.ui.im.audio.guess

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.loginUser

class GuessViewModel : ViewModel() {

    val mGuessPeopleList = MutableLiveData<List<GuessPeopleBean>>()

    var mGuessReadyPeople = MutableLiveData<String>()

    fun teamList(helper: RequestHelper, mRoomId: String, isPostValue: Boolean? = null) {
        Api.get().get("/chat/netLess/team",
                mapOf("userId" to loginUser(), "roomId" to mRoomId)).defaultScheduler()
                .subscribe(object : RespSubscriber<GuessStateBean?>(helper) {
                    override fun onSuccess(t: GuessStateBean?, msg: String?) {
                        // A null response leaves the current list untouched.
                        t?.let {
                            mGuessPeopleList.value = it.teamInfo
                            // With isPostValue true, the list just set is posted once more, so
                            // observers get a second delivery; null or false skips this.
                            if (isPostValue == true) {
                                mGuessPeopleList.postValue(mGuessPeopleList.value)
                            }
                        }
                    }

                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                    }
                })
    }

    fun readyChange(userId: String) {
        // postValue can be called off the main thread; several calls before the main thread runs
        // may deliver only the last id.
        mGuessReadyPeople.postValue(userId)
    }
}
