/*
 * Shows a paged bottom-sheet list of gift price entries for one user in one room, with a total
 * passed in shown in the header. Room id, user id and that total come from fragment arguments.
 * Once the view exists, page 1 is fetched; each load-more callback advances PAGE and requests the
 * next page, whose rows are appended to mGiftPriceArrayList, the list that backs the adapter. Each
 * response sets the load-more state: a page of 10 keeps paging open, a shorter page ends it, and a
 * failed later page rolls PAGE back.
 */
package com.gartemex.siyu.ui.im.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.utils.defaultScheduler
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.BaseBottomSheetDialogFragment
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.audio.adapter.GiftPriceAdapter
import com.gartemex.siyu.ui.im.model.GiftPriceBean
import com.gartemex.siyu.util.checkLoadMoreModule

class AudioRoomGiftPriceDialog : BaseBottomSheetDialogFragment(), OnLoadMoreListener {
    /**
     * Missing arguments fall back to empty strings, which are then sent unchanged in the request.
     */
    private val roomId by lazy { arguments?.getString("id") ?: "" }
    private val userId by lazy { arguments?.getString("userId") ?: "" }
    private val allPrice by lazy { arguments?.getString("data") ?: "" }
    /**
     * The adapter uses this list as its data, so new rows are added here and then announced with
     * notifyDataSetChanged.
     */
    val mGiftPriceArrayList = ArrayList<GiftPriceBean>()
    private val giftPriceAdapter by lazy { GiftPriceAdapter(mGiftPriceArrayList) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun layoutId(): Int = R.layout.dialog_audio_room_online

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rcyOnlineList).layoutManager =
            LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rcyOnlineList).adapter = giftPriceAdapter
        requireView().findViewById<TextView>(R.id.tvOnlineNumber).text =
            "心动值(${allPrice.toFloat().toInt()})"
        // Load-more does not fire until the list fills the screen, and its callback comes back to
        // onLoadMore on this dialog.
        checkLoadMoreModule(giftPriceAdapter) {
            it.isEnableLoadMore = true
            it.isEnableLoadMoreIfNotFullPage = false
            it.setOnLoadMoreListener(this@AudioRoomGiftPriceDialog)
        }
        giftPriceDetail()
    }

    /**
     * This is a 1-based page index sent as "current". onLoadMore raises it before fetching, and
     * onError lowers it again for any page after the first.
     */
    var PAGE = 1
    private fun giftPriceDetail() {
        Api.get().get(
            "/chat/fmBox/giftPriceDetail", mapOf(
                "roomId" to roomId,
                "userId" to userId,
                "current" to PAGE,
                "size" to 10
            )
        ).defaultScheduler().subscribe(object :
            RespSubscriber<ArrayList<GiftPriceBean>>(this) {
            override fun showToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                // Only later pages roll back, so a retry asks for the same page again. A failed
                // first page leaves PAGE at 1 and does not touch the load-more state.
                if (PAGE > 1) {
                    PAGE--
                    checkLoadMoreModule(giftPriceAdapter) {
                        it.loadMoreFail()
                    }
                }
            }

            override fun onSuccess(data: ArrayList<GiftPriceBean>?, msg: String?) {
                // A null body adds no rows and leaves the load-more state as it was.
                if (data != null) {
                    mGiftPriceArrayList.addAll(data)
                    giftPriceAdapter.notifyDataSetChanged()
                    // A full page means there may be more to load
                    if (data.size == 10) {
                        checkLoadMoreModule(giftPriceAdapter) {
                            it.loadMoreComplete()
                        }
                    } else {
                        checkLoadMoreModule(giftPriceAdapter) {
                            it.loadMoreEnd()
                        }
                    }
                }
            }
        })
    }

    /**
     * The adapter calls this when the user reaches the end. The page number is advanced before the
     * request so that giftPriceDetail sends the new value.
     */
    override fun onLoadMore() {
        PAGE++
        giftPriceDetail()
    }
}
