/*
 * Shows a paged list of lottery entries in a dialog, with the data coming from a LotteryViewMode
 * scoped to the host activity. initView subscribes to lotteryOhLive, hands datas to the adapter,
 * wires load-more to advance PAGE and request the next page, and then requests the first page.
 * Each emitted list is appended to datas, which the adapter shares by reference. Load-more is
 * ended once fewer than 10 items arrive. The back image forwards clicks to the listener set
 * through setOnclickLitener.
 */
package com.gartemex.siyu.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.dialog.helper.MyViewHandlerListener
import com.gartemex.siyu.dialog.helper.MyViewHolder
import com.gartemex.siyu.ui.im.audio.adapter.LotteryLuckyAdapter
import com.gartemex.siyu.ui.mine.bean.LotteryLuckyBean
import com.gartemex.siyu.ui.mine.view_model.LotteryViewMode
import com.gartemex.siyu.util.checkLoadMoreModule

class LotteryOhDialog : MyBaseLDialog<LotteryOhDialog>() {

    companion object {
        fun init(fragmentManager: FragmentManager): LotteryOhDialog {
            // Builds the dialog with its fragment manager and transparent background drawable
            // already set, ready for chaining.
            return LotteryOhDialog().let {
                it.setFragmentManager(fragmentManager)
                it.setBackgroundDrawableRes(R.drawable.all_shape_guoguo_dialog_tm_bg)
                it
            }
        }
    }

    var listener: LotteryOhDialogClickInterface? = null

    override fun layoutRes(): Int {
        return R.layout.dialog_lottery_oh
    }

    override fun layoutView(): View? {
        return null
    }

    override fun initView(view: View) {
        super.initView(view)
        if (activity != null) {
            showPD()
            // Observing with viewLifecycleOwner removes the observer when the dialog's view is
            // destroyed.
            lotteryViewModeViewModel.lotteryOhLive.observe(viewLifecycleOwner, Observer { list ->
                if (list != null) {
                    // Less than a full page of 10 means there is nothing more to load
                    if (list.isEmpty() || list.size < 10) {
                        // For example, 7 items end paging so no further requests fire, while
                        // exactly 10 items mark this page done and let the next scroll trigger
                        // onLoadMore.
                        myAdapter.checkLoadMoreModule {
                            it.loadMoreEnd()
                        }
                    } else {
                        myAdapter.checkLoadMoreModule {
                            it.loadMoreComplete()
                        }
                    }
                    // Pages accumulate rather than replace, so a full reload would need datas
                    // cleared first.
                    datas.addAll(list)
                    myAdapter.notifyDataSetChanged()
                }
            })
        }
        requireView().findViewById<AppCompatImageView>(R.id.back).setOnClickListener {
            listener?.onClickBack(this@LotteryOhDialog)
        }

        // The adapter keeps this same list instance, which is why appending to datas and calling
        // notifyDataSetChanged is enough.
        myAdapter.setNewInstance(datas)
        myAdapter.checkLoadMoreModule {
            // A first page too short to fill the screen will not trigger another request by
            // itself.
            it.isEnableLoadMoreIfNotFullPage = false
            it.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    // PAGE is incremented before the request, so the first load-more asks for page
                    // 2.
                    PAGE++
                    lotteryViewModeViewModel.loadLotteryOh(this@LotteryOhDialog, PAGE)
                }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.rv).let {
            it.adapter = myAdapter
            it.layoutManager = LinearLayoutManager(it.context)
        }
        // The initial request uses PAGE as it stands, which is 1 for a fresh dialog.
        lotteryViewModeViewModel.loadLotteryOh(this@LotteryOhDialog, PAGE)
    }

    /**
     * Click wiring for this dialog is done in initView, so convertView is left empty.
     */
    override fun viewHandler(): MyViewHandlerListener {
        return object : MyViewHandlerListener() {
            override fun convertView(holder: MyViewHolder, dialog: MyBaseLDialog<*>) {
            }
        }
    }

    fun setOnclickLitener(listener: LotteryOhDialogClickInterface): LotteryOhDialog {
        this.listener = listener
        return this
    }

    interface LotteryOhDialogClickInterface {
        fun onClickBack(dialog: MyBaseLDialog<*>)
    }
    var PAGE = 1
    /**
     * Resolved on first use from the activity's store, so other holders of LotteryViewMode in that
     * activity get the same instance.
     */
    private val lotteryViewModeViewModel by lazy {
        ViewModelProvider(activity!! as ViewModelStoreOwner).get(LotteryViewMode::class.java)
    }

    private val datas = ArrayList<LotteryLuckyBean>()

    val myAdapter by lazy {
        LotteryLuckyAdapter(datas)
    }

}
