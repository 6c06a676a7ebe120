/*
 * Keeps two gift lists for a chat room and tracks one selected gift across both. The regular gift
 * list mirrors the local gift table: an observer attached forever in init copies each non-null
 * emission into mGifts and is detached in onCleared. The bag list is fetched on demand from the
 * server by getBagGifts. The check and clear methods flip the selected flags on the shared
 * GiftBean objects and re-post both lists, and getCheckedGift reads those flags back.
 */
package com.gartemex.siyu.ui.im.view_model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.db.AppDatabase
import com.gartemex.siyu.db.entity.BagGIffBean
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.GiftType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.loginUser

class RoomGiftViewModel(application: Application) : AndroidViewModel(application) {

    private val giftDao by lazy { AppDatabase.getInstance(getApplication()).giftDao() }
    val mGifts = MutableLiveData<List<GiftBean>>(emptyList())
    var mGiftBags = MutableLiveData<List<GiftBean>>()
    /**
     * Lazily created on first use in init, so the same source instance is later passed to
     * removeObserver.
     */
    private val giftsSource by lazy { giftDao.getAll() }
    /**
     * Null emissions are ignored, so mGifts keeps its last list (initially empty) instead of
     * becoming null.
     */
    private val giftsObserver = Observer<List<GiftBean>?> {
        it?.let { o -> mGifts.value = o }
    }


    init {
        loadData()
    }

    private fun loadData() {
        // observeForever has no lifecycle owner, so the observer stays attached until onCleared
        // removes it.
        giftsSource.observeForever(giftsObserver)
    }

    override fun onCleared() {
        giftsSource.removeObserver(giftsObserver)
        super.onCleared()
    }

    fun getBagGifts(requestHelper: RequestHelper) {
        Api.get().get("chat/raffle/packasck", mapOf("userId" to loginUser()))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<BagGIffBean>(requestHelper, null) {
                override fun showToast() = true

                override fun onSuccess(t: BagGIffBean?, message: String?) {
                    val result = mutableListOf<GiftBean>()
                    // Unless reachGrade is 1, the result stays an empty list. When it is 1, a
                    // synthetic one-item RUNCKSACK entry is placed first and the server's giftList
                    // follows it.
                    if (t?.data?.reachGrade == 1) {
                        val runcksackBean = GiftBean()
                        runcksackBean.name = "月光宝盒"
                        runcksackBean.type = GiftType.RUNCKSACK.name
                        runcksackBean.giftNum = "1"
                        result.add(runcksackBean)
                        t.data?.giftList?.let { result.addAll(it) }
                    }
                    mGiftBags.value = result
                }

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                    // On failure the bag list becomes null rather than empty, so observers can
                    // tell a failed load from an empty bag.
                    mGiftBags.value = null
                }
            })
    }


    /**
     * Clears every selection in the bag list, marks the given gift, then clears the regular list.
     * The gift should come from the bag list: if it came from mGifts, the second loop would
     * unselect it again.
     */
    fun checkBagePosition(gift: GiftBean) {
        mGiftBags.value?.let {
            for (g in it) {
                if (g.selected) {
                    g.selected = false
                }
            }
        }
        gift.selected = true
        // Re-posting the same list instance lets observers redraw the changed flags. postValue
        // delivers later on the main thread.
        mGiftBags.postValue(mGiftBags.value)

        mGifts.value?.let {
            for (g in it) {
                if (g.selected) {
                    g.selected = false
                }
            }
        }
        mGifts.postValue(mGifts.value)
    }


    /**
     * Mirror of checkBagePosition: the given gift should belong to mGifts, since the bag loop runs
     * after it is marked.
     */
    fun checkPosition(gift: GiftBean) {
        mGifts.value?.let {
            for (g in it) {
                if (g.selected) {
                    g.selected = false
                }
            }
        }
        gift.selected = true
        mGifts.postValue(mGifts.value)

        mGiftBags.value?.let {
            for (g in it) {
                if (g.selected) {
                    g.selected = false
                }
            }
        }
        mGiftBags.postValue(mGiftBags.value)
    }

    fun clearPosition(){
        mGifts.value?.let {
            for (g in it) {
                if (g.selected){
                    g.selected = false
                }
            }
        }
        mGifts.postValue(mGifts.value)

        mGiftBags.value?.let {
            for (g in it) {
                if (g.selected){
                    g.selected = false
                }
            }
        }
        mGiftBags.postValue(mGiftBags.value)
    }

    /**
     * Kotlin would name this property's getter getCheckedGift, which clashes with the function
     * below. The JvmName gives it a different JVM name.
     */
    val checkedGift: GiftBean? @JvmName("checkedGift") get() = getCheckedGift()

    /**
     * The regular list is searched first, so if both lists somehow held a selection, the regular
     * gift would win. Returns null when nothing is selected or both lists are null.
     */
    fun getCheckedGift(): GiftBean? {
        mGifts.value?.let {
            for (g in it) {
                if (g.selected) {
                    return g
                }
            }
        }

        mGiftBags.value?.let {
            for (g in it) {
                if (g.selected) {
                    return g
                }
            }
        }
        return null
    }
}
