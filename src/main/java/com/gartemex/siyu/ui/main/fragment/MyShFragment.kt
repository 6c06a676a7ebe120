/*
 * Shows a bottom panel where the logged-in user buys or renews a guard period on the room's host,
 * or steps onto the guard mic when a guard is already active. normalLoadData reads the room
 * objects from the arguments, draws the header and the button state, and wires the click handlers.
 * The shared RoomDetailViewModel is used two ways: it sends the recharge request, and its
 * mRoomDetail LiveData re-renders the state after a successful recharge triggers a reload. A popup
 * list of guard periods writes the chosen period and price back into the day and diamond labels.
 */
package com.gartemex.siyu.ui.main.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.fragment.MyBaseFragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.LApplication
import com.gartemex.siyu.R
import com.gartemex.siyu.net.QueueType
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.dialog.AudioRoomApplyMicDialog2
import com.gartemex.siyu.ui.im.model.RoomDetailInfo
import com.gartemex.siyu.ui.im.model.RoomInfo
import com.gartemex.siyu.ui.im.view_model.RoomDetailViewModel
import com.gartemex.siyu.ui.main.bean.ShPopBean
import com.gartemex.siyu.ui.main.myenum.GuardTypeEnum
import com.gartemex.siyu.ui.main.viewmodel.HomeDynamicViewModel
import com.gartemex.siyu.util.getLoginUserInfo
import com.example.liv_common_renyu.listener.CustomClickListener
import com.facebook.drawee.view.SimpleDraweeView
import com.hbzhou.open.flowcamera.util.ScreenUtils
import com.xu.xpopupwindow.XPopupWindow
import splitties.toast.toast

/**
 * Uses the shared RoomDetailViewModel (mViewModel) for its calls rather than the
 * HomeDynamicViewModel named in the base type.
 */
class MyShFragment: MyBaseFragment<HomeDynamicViewModel, ViewDataBinding>() {
    companion object {
        /**
         * Both values go in as Serializable under the keys that normalLoadData reads back;
         * currentRoomDetailInfo may be null, roomInfo may not.
         */
        fun newInstance(currentRoomDetailInfo: RoomDetailInfo?, roomInfo: RoomInfo) : MyShFragment =
            MyShFragment().apply {
                arguments = bundleOf("currentRoomDetailInfo" to currentRoomDetailInfo, "roomInfo" to roomInfo)
            }
    }

    override fun layoutId(): Int = R.layout.fragment_my_sh_layout
    /**
     * Called by the bt button only when the host exists, guardQueueState is YES and roomInfo is
     * non-null; the fragment itself never acts on the mic beyond this callback.
     */
    var listener:(()->Unit)? = null
    /**
     * Stays null if initPopView got a null context, in which case tapping n_constrain shows
     * nothing.
     */
    var popWindow: XPopupWindow? = null
    private var roomDetailInfo: RoomDetailInfo? = null//房间详细信息
    private var roomInfo: RoomInfo? = null//房间信息
    /**
     * Each row binds a ShPopBean's time and price; the rows are set inside the popup's initViews,
     * so the list is empty until then.
     */
    val myAdapter: BaseQuickAdapter<ShPopBean, BaseViewHolder> by lazy { object : BaseQuickAdapter<ShPopBean, BaseViewHolder>(
        R.layout.item_lissh_pop
    ) {
        override fun convert(holder: BaseViewHolder, item: ShPopBean) {
            holder.setText(R.id.time, item.time)
                .setText(R.id.price, item.price)
        }
    } }
    /**
     * Every lookup goes through requireView(), so this must run only after the fragment's view
     * exists. The order matters: fields are read before the first render, and initPopView runs
     * before the n_constrain handler that shows the popup.
     */
    override fun normalLoadData() {
        // The detail uses a safe cast, so a missing or wrong value leaves roomDetailInfo null and
        // skips the first render; roomInfo uses a plain cast.
        roomDetailInfo = arguments?.getSerializable("currentRoomDetailInfo") as? RoomDetailInfo
        roomInfo = arguments?.getSerializable("roomInfo") as RoomInfo
        // With no logged-in user the avatar, name and who_am_i text keep their layout defaults.
        val userInfo = getLoginUserInfo()
        if (userInfo != null) {
            requireView().findViewById<SimpleDraweeView>(R.id.user_iamg).setImageURI(userInfo.avatar)
            val userName = requireView().findViewById<AppCompatTextView>(R.id.user_name)
            userName.text = userInfo.nickName
            val who_am_i = requireView().findViewById<AppCompatTextView>(R.id.who_am_i)
            // Fills the string's format slot with the host's nick, or an empty string when there
            // is no host.
            who_am_i.text = String.format(resources.getString(R.string.who_am_i), roomDetailInfo?.boxVo?.hostUserVo?.nick ?: "")
        }

        // Three display states come from two checks: no host, host with guardQueueState YES, and
        // host with any other state; the first and last draw the same inactive look and hide xf.
        roomDetailInfo?.apply {
            if(boxVo?.hostUserVo == null) {
                val bt = requireView().findViewById<AppCompatTextView>(R.id.bt)
                bt.text = "立即开通"
                requireView().findViewById<AppCompatTextView>(R.id.xf).gone()
                val remaining_days = requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                remaining_days.text = "未激活"
                requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                    .setTextColor(resources.getColor(R.color.black3))
                requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                    .setBackground(resources.getDrawable(R.color.color_FFE9E9E9, null))
            } else {
                // Only this state shows the renew button xf and switches bt to the go-on-guard-mic
                // action.
                if(guardQueueState == StateBoolean.YES) {
                    val bt = requireView().findViewById<AppCompatTextView>(R.id.bt)
                    bt.text = "上守护麦"
                    requireView().findViewById<AppCompatTextView>(R.id.xf).visible()
                    val remaining_days = requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                    // guardTime is divided by 86400 with integer division, so 172800 shows "2天",
                    // 100000 shows "1天" and null shows "0天".
                    remaining_days.text = "${(guardTime ?: 0)/(24*60*60)}天"
                    requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                        .setTextColor(resources.getColor(R.color.color_FFC600FF))
                    requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                        .setBackground(resources.getDrawable(R.color.color_edb2ff, null))
                } else {
                    val bt = requireView().findViewById<AppCompatTextView>(R.id.bt)
                    bt.text = "立即开通"
                    requireView().findViewById<AppCompatTextView>(R.id.xf).gone()
                    val remaining_days = requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                    remaining_days.text = "未激活"
                    requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                        .setTextColor(resources.getColor(R.color.black3))
                    requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                        .setBackground(resources.getDrawable(R.color.color_FFE9E9E9, null))
                }
            }
        }
        // Each emission replaces roomDetailInfo, so later clicks read the newest detail, and
        // repeats the same three-state render. The recharge success path below triggers such an
        // emission through loadDetailInfo.
        mViewModel.mRoomDetail.observe(viewLifecycleOwner) { roomDetailInfo = it
            roomDetailInfo?.apply {
                if(boxVo?.hostUserVo == null) {
                    val bt = requireView().findViewById<AppCompatTextView>(R.id.bt)
                    bt.text = "立即开通"
                    requireView().findViewById<AppCompatTextView>(R.id.xf).gone()
                    val remaining_days = requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                    remaining_days.text = "未激活"
                    requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                        .setTextColor(resources.getColor(R.color.black3))
                    requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                        .setBackground(resources.getDrawable(R.color.color_FFE9E9E9, null))
                } else {
                    if(guardQueueState == StateBoolean.YES) {
                        val bt = requireView().findViewById<AppCompatTextView>(R.id.bt)
                        bt.text = "上守护麦"
                        requireView().findViewById<AppCompatTextView>(R.id.xf).visible()
                        val remaining_days = requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                        remaining_days.text = "${(guardTime ?: 0)/(24*60*60)}天"
                        requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                            .setTextColor(resources.getColor(R.color.color_FFC600FF))
                        requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                            .setBackground(resources.getDrawable(R.color.color_edb2ff, null))
                    } else {
                        val bt = requireView().findViewById<AppCompatTextView>(R.id.bt)
                        bt.text = "立即开通"
                        requireView().findViewById<AppCompatTextView>(R.id.xf).gone()
                        val remaining_days = requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                        remaining_days.text = "未激活"
                        requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                            .setTextColor(resources.getColor(R.color.black3))
                        requireView().findViewById<AppCompatTextView>(R.id.emaining_days)
                            .setBackground(resources.getDrawable(R.color.color_FFE9E9E9, null))
                    }
                }
            }
        }

        // These defaults match the only entry the popup offers ("7天", price "0").
        val day = requireView().findViewById<AppCompatTextView>(R.id.day)
        day.text = "7天"
        val diamond = requireView().findViewById<AppCompatTextView>(R.id.diamond)
        diamond.text = "0"
        initPopView(context)
        // CustomClickListener's onSingleClick is the hook; the popup is anchored above this same
        // constraint layout.
        requireView().findViewById<ConstraintLayout>(R.id.n_constrain).setOnClickListener(object : CustomClickListener() {
            override fun onSingleClick() {
                popWindow?.apply {
                    showPopupAtViewTop(requireView().findViewById(R.id.n_constrain))
                }
            }
        })
        // xf is visible only in the active-guard state and always starts the renew request.
        requireView().findViewById<AppCompatTextView>(R.id.xf).setOnClickListener(object : CustomClickListener() {
            override fun onSingleClick() {
                // Checks the host again at click time because roomDetailInfo may have been
                // replaced by the observer since the render.
                if(roomDetailInfo?.boxVo?.hostUserVo == null) {
                    activity?.apply {
                        toast("未获取到主持信息")
                    }
                    return
                }
                when(day.text.trim().toString()) {
                    "7天" ->{ }
                }
                if(roomDetailInfo != null)  {
                    val userId = roomDetailInfo?.boxVo?.hostUserVo?.userId
                    if(userId == null) {
                        activity?.apply {
                            toast("未获取到主持信息")
                        }

                    } else {
                        // The arguments are the ordinary-guard type value as a string, the period
                        // literal "7", the room's showId or "-1" when roomInfo or showId is null,
                        // and the host's userId. On success it reloads "chat/info/fm", which feeds
                        // mRoomDetail and redraws the buttons; on failure it only shows a toast.
                        mViewModel.fmRechargeAndRenew(this@MyShFragment, GuardTypeEnum.ORDINARYGUARDIAN.value.toString(),7.toString(), roomInfo?.showId ?: "-1", userId, {
                            activity?.apply {
                                toast("充值成功")
                            }
                            mViewModel.loadDetailInfo(this@MyShFragment, "chat/info/fm")
                        }, {
                            activity?.apply {
                                toast("充值失败")
                            }
                        })

                    }
                } else {
                    activity?.apply {
                        toast("房间信息错误")
                    }
                }
            }
        })

        // Its action follows the same three states as the render: toast when there is no host,
        // hand off to listener when the guard is active, and otherwise start the same purchase
        // request as xf.
        requireView().findViewById<AppCompatTextView>(R.id.bt).setOnClickListener(object : CustomClickListener() {
            override fun onSingleClick() {
                roomDetailInfo?.apply {
                    if(boxVo?.hostUserVo == null) {
                        activity?.apply {
                            toast("未获取到主持信息")
                        }
                    } else {
                        // Reads the guardQueueState of the roomDetailInfo held at click time,
                        // which can differ from what the button last showed only if the observer
                        // has not yet re-rendered.
                        if(guardQueueState == StateBoolean.YES) {
                            if(roomInfo == null) {
                                activity?.apply {
                                    toast("未获取到房间信息")
                                }
                            }else {
                                // The apply receiver is not used; it only guards that roomInfo is
                                // non-null before invoking the callback.
                                roomInfo?.apply {
                                    listener?.invoke()
                                }
                            }
                        } else {
                            when(day.text.trim().toString().toString()) {
                                "7天" ->{ }
                            }
                            if(roomDetailInfo != null)  {
                                val userId = roomDetailInfo?.boxVo?.hostUserVo?.userId
                                if(userId == null) {
                                    activity?.apply {
                                        toast("未获取到主持信息")
                                    }

                                } else {
                                    // Same request and callbacks as the xf handler, used here as
                                    // the first purchase.
                                    mViewModel.fmRechargeAndRenew(this@MyShFragment, GuardTypeEnum.ORDINARYGUARDIAN.value.toString(),7.toString(), roomInfo?.showId ?: "-1", userId, {
                                        activity?.apply {
                                            toast("充值成功")
                                        }
                                        mViewModel.loadDetailInfo(this@MyShFragment, "chat/info/fm")
                                    }, {
                                        activity?.apply {
                                            toast("充值失败")
                                        }
                                    })

                                }
                            } else {
                                activity?.apply {
                                    toast("房间信息错误")
                                }
                            }
                        }
                    }
                }

            }
        })
    }
    /**
     * Replaces any earlier callback; only one listener is held.
     */
    fun setOnclickListener(lis:(()->Unit)) {
        listener = lis
    }

    /**
     * Scoped to the host activity, so the fragment shares one RoomDetailViewModel instance and its
     * mRoomDetail data with the activity and any sibling using the same provider. The first access
     * needs the fragment attached, since activity!! throws otherwise.
     */
    protected val mViewModel by lazy { ViewModelProvider(activity!!).get(RoomDetailViewModel::class.java) }

    /**
     * Opens the mic-application dialog as a child fragment, passing the show id, queue type and
     * entry type (0 by default) under the keys "id", "queueType" and "enterType".
     */
    protected fun showApplyDialog(showId: String, type: QueueType, enterType: Int = 0) {
        AudioRoomApplyMicDialog2().apply {
            arguments = bundleOf("id" to showId, "queueType" to type, "enterType" to enterType)
        }.show(childFragmentManager, "applyMic")
    }

    /**
     * Builds a fresh popup each call and overwrites popWindow; a null context leaves the previous
     * value in place.
     */
    fun initPopView(context: Context?) {
        if(context == null) return
        // The size is taken from screen fractions and truncated, e.g. a 1080x2340 screen gives
        // 1080*0.402=434.16 → 434 px wide and 2340*0.22=514.8 → 514 px tall.
        popWindow = object : XPopupWindow(context, (ScreenUtils.getScreenWidth(LApplication.app) * 0.402).toInt(), (ScreenUtils.getScreenHeight(LApplication.app) * 0.22).toInt()) {
            override fun getLayoutId(): Int = R.layout.pop_sh_layout
            // -1 is passed as the animation style; the entry and exit motion comes from startAnim
            // and exitAnim instead.
            override fun animStyle(): Int =  -1 //动画
            override fun getLayoutParentNodeId(): Int = R.layout.fragment_my_sh_layout
            override fun initViews() {
                val item_ry = findViewById<RecyclerView>(R.id.item_ry)
                // The list is rebuilt on every initViews call with the single seven-day,
                // zero-price entry, and the click handler below reads from this same local list.
                val list = ArrayList<ShPopBean>()
                list.add(ShPopBean("7天","0"))
                myAdapter.setNewInstance(list)
                // The adapter position p indexes the local list, so a tap on row 0 copies "7天" and
                // "0" into the day and diamond labels before closing the popup.
                myAdapter.setOnItemClickListener { _, _, p ->
                    val item = list[p]
                    requireView().findViewById<AppCompatTextView>(R.id.day).text = item.time
                    requireView().findViewById<AppCompatTextView>(R.id.diamond).text = item.price
                    popWindow?.dismiss()
                }
                item_ry?.adapter = myAdapter
            }
            override fun initData() {
            }
            // Both axes grow from 0 to 1 at once over 100 ms, so the popup expands from a point to
            // full size.
            override fun startAnim(view: View): Animator {
                val scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f)
                val scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f)
                val animatorSet = AnimatorSet()
                animatorSet.play(scaleXAnim).with(scaleYAnim)
                animatorSet.duration = 100
                return animatorSet
            }

            // The mirror of startAnim: both axes shrink from 1 to 0 together over 100 ms.
            override fun exitAnim(view: View): Animator {
                val scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.0f)
                val scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.0f)
                val animatorSet = AnimatorSet()
                animatorSet.play(scaleXAnim).with(scaleYAnim)
                animatorSet.duration = 100
                return animatorSet
            }
        }
    }
}
