/*
 * A fragment that shows the logged-in user and the gold-guard state for the room's host, and lets
 * the user buy or renew that guard for 7, 15 or 30 days. It reads its room data from the arguments
 * set by newInstance, renders the guard state once, and then renders again whenever the
 * activity-scoped RoomDetailViewModel publishes a new detail. A popup list writes the chosen
 * duration and price into the day and diamond views. The click handlers read the day view back
 * into a day count and call fmRechargeAndRenew. A successful purchase reloads the detail, and the
 * observer then refreshes the screen.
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.fragment.MyBaseFragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.LApplication
import com.gartemex.siyu.R
import com.gartemex.siyu.net.StateBoolean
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

class MyHjShFragment : MyBaseFragment<HomeDynamicViewModel, ViewDataBinding>() {

    override fun layoutId(): Int {
       return R.layout.fragment_my_hjsh_layout
    }

    /**
     * This callback runs only from the bt button, and only when the host exists, goldQueueState is
     * YES and roomInfo is present. It is set through setOnclickListener, and while it is null that
     * click does nothing.
     */
    var listener:(()->Unit)? = null

    /**
     * The adapter is created lazily and fed by the popup's initViews. Each row binds the item's
     * time and price strings into the time and price views.
     */
    val myAdapter by lazy{
        object : BaseQuickAdapter<ShPopBean, BaseViewHolder> (R.layout.item_lissh_pop) {
            override fun convert(holder: BaseViewHolder, item: ShPopBean) {
                holder.setText(R.id.time, item.time)
                    .setText(R.id.price, item.price)
            }
        }
    }

    /**
     * This stays null until initPopView runs with a non-null context, so the n_constrain click
     * shows nothing before then.
     */
    var popWindow:XPopupWindow? = null
    var roomDetailInfo:RoomDetailInfo?=null
    var roomInfo:RoomInfo?=null

    override fun normalLoadData() {
        // The safe cast yields null when the key is missing or holds another type, and every later
        // use of roomDetailInfo handles that null.
        roomDetailInfo = arguments?.getSerializable("currentRoomDetailInfo") as? RoomDetailInfo
        // The plain cast needs the roomInfo argument to be present, because casting a null value
        // to the non-null RoomInfo type throws.
        roomInfo = arguments?.getSerializable("roomInfo") as RoomInfo
        // When no user is logged in, the avatar, name and who_am_i views are left unfilled. A
        // missing host nick is formatted as an empty string.
        getLoginUserInfo(this)?.let {
            requireView().findViewById<SimpleDraweeView>(R.id.user_iamg).setImageURI(it.avatar)
            requireView().findViewById<AppCompatTextView>(R.id.user_name).text = it.nickName
            requireView().findViewById<AppCompatTextView>(R.id.who_am_i).text = String.format(resources.getString(R.string.who_am_i),roomDetailInfo?.boxVo?.hostUserVo?.nick?:"")
        }

        // There are three render states. With no host, and with a host but goldQueueState not YES,
        // the fragment shows the purchase label, hides xf and uses the grey inactive styling. Only
        // a host with goldQueueState YES shows xf and the remaining days.
        roomDetailInfo?.let {
            if (it.boxVo?.hostUserVo == null){
                requireView().findViewById<AppCompatTextView>(R.id.bt).text = "立即开通"
                requireView().findViewById<AppCompatTextView>(R.id.xf).gone()
                requireView().findViewById<AppCompatTextView>(R.id.emaining_days).text = "未激活"
                requireView().findViewById<AppCompatTextView>(R.id.emaining_days).setTextColor(resources.getColor(R.color.black3))
                requireView().findViewById<AppCompatTextView>(R.id.emaining_days).background = (resources.getDrawable(R.color.color_FFE9E9E9,null))
            }else{

                // The integer division drops partial days. For example, a validTime of 200000
                // gives 200000/86400 = 2, so the view shows 2 days, and a null validTime shows 0.
                if (it.goldQueueState == StateBoolean.YES)
                {
                    requireView().findViewById<AppCompatTextView>(R.id.bt).text = "上黄金守护麦"
                    requireView().findViewById<AppCompatTextView>(R.id.xf).visible()
                    // validTime is in seconds, shown as whole days
                    requireView().findViewById<AppCompatTextView>(R.id.emaining_days).text = "${(it.validTime?:0)/86400}天"
                    requireView().findViewById<AppCompatTextView>(R.id.emaining_days).setTextColor(resources.getColor(R.color.color_FFC600FF))
                    requireView().findViewById<AppCompatTextView>(R.id.emaining_days).background = (resources.getDrawable(R.color.color_edb2ff,null))

                }
                else{
                    requireView().findViewById<AppCompatTextView>(R.id.bt).text = "立即开通"
                    requireView().findViewById<AppCompatTextView>(R.id.xf).gone()
                    requireView().findViewById<AppCompatTextView>(R.id.emaining_days).text = "未激活"
                    requireView().findViewById<AppCompatTextView>(R.id.emaining_days).setTextColor(resources.getColor(R.color.black3))
                    requireView().findViewById<AppCompatTextView>(R.id.emaining_days).background = (resources.getDrawable(R.color.color_FFE9E9E9,null))
                }

            }
        }
        // The ViewModel is scoped to the activity, so any loadDetailInfo call on it re-renders
        // this screen, including the reload after a recharge. A null value clears roomDetailInfo
        // but leaves the views unchanged, so later clicks then take their missing-info branches.
        mViewModel.mRoomDetail.observe(viewLifecycleOwner,object :Observer<RoomDetailInfo?>{
            override fun onChanged(t: RoomDetailInfo?) {
                roomDetailInfo = t
                roomDetailInfo?.let {
                    if (it.boxVo?.hostUserVo == null){
                        requireView().findViewById<AppCompatTextView>(R.id.bt).text = "立即开通"
                        requireView().findViewById<AppCompatTextView>(R.id.xf).gone()
                        requireView().findViewById<AppCompatTextView>(R.id.emaining_days).text = "未激活"
                        requireView().findViewById<AppCompatTextView>(R.id.emaining_days).setTextColor(resources.getColor(R.color.black3))
                        requireView().findViewById<AppCompatTextView>(R.id.emaining_days).background = (resources.getDrawable(R.color.color_FFE9E9E9,null))
                    }else{
                        if (it.goldQueueState == StateBoolean.YES)
                        {
                            requireView().findViewById<AppCompatTextView>(R.id.bt).text = "上黄金守护麦"
                            requireView().findViewById<AppCompatTextView>(R.id.xf).visible()
                            requireView().findViewById<AppCompatTextView>(R.id.emaining_days).text = "${(it.validTime?:0)/86400}天"
                            requireView().findViewById<AppCompatTextView>(R.id.emaining_days).setTextColor(resources.getColor(R.color.color_FFC600FF))
                            requireView().findViewById<AppCompatTextView>(R.id.emaining_days).background = (resources.getDrawable(R.color.color_edb2ff,null))

                        }
                        else{
                            requireView().findViewById<AppCompatTextView>(R.id.bt).text = "立即开通"
                            requireView().findViewById<AppCompatTextView>(R.id.xf).gone()
                            requireView().findViewById<AppCompatTextView>(R.id.emaining_days).text = "未激活"
                            requireView().findViewById<AppCompatTextView>(R.id.emaining_days).setTextColor(resources.getColor(R.color.black3))
                            requireView().findViewById<AppCompatTextView>(R.id.emaining_days).background = (resources.getDrawable(R.color.color_FFE9E9E9,null))
                        }
                    }

                }
            }

        })


        // The default selection matches the first popup row, 7 days at 52099. The click handlers
        // parse this day text back into a number.
        requireView().findViewById<AppCompatTextView>(R.id.day).text = "7天"
        requireView().findViewById<AppCompatTextView>(R.id.diamond).text = "52099"



        // This must run before the n_constrain click can show anything. A null context leaves
        // popWindow null.
        initPopView(context)


        // A tap opens the duration popup anchored above the row that was tapped.
        requireView().findViewById<ConstraintLayout>(R.id.n_constrain).setOnClickListener(object :CustomClickListener(){
            override fun onSingleClick() {
                popWindow?.showPopupAtViewTop(requireView().findViewById<ConstraintLayout>(R.id.n_constrain))
            }
        })

        // This is the renew button, which is visible only in the active guard state. The host
        // check here returns early, before the day text is read.
        requireView().findViewById<AppCompatTextView>(R.id.xf).setOnClickListener(object :CustomClickListener(){
            override fun onSingleClick() {

                if (roomDetailInfo?.boxVo?.hostUserVo == null) {
                    activity?.let{
                        it.toast("未获取到主持信息")
                    }
                    return
                }



                // selected duration in days, 7 when nothing matches
                val num = when (requireView().findViewById<AppCompatTextView>(R.id.day).text.trim().toString()) {
                    "7天" -> 7
                    "15天" -> 15
                    "30天" -> 30
                    else -> 7
                }
                // The user ID is the host's ID, not the logged-in user's, so the guard is bought
                // for the host shown in the room detail.
                var userId:String? = null
                if (roomDetailInfo != null) {
                    userId = roomDetailInfo!!.boxVo?.hostUserVo?.userId
                    if (userId != null) {
                        // The arguments are the gold-guardian type value as a string, the day
                        // count, the room's showId or "-1" when roomInfo has none, and the host
                        // ID, followed by the success and failure callbacks. On success the
                        // fragment shows a toast and reloads "chat/info/fm", and that reload
                        // reaches the mRoomDetail observer above.
                        mViewModel?.fmRechargeAndRenew(this@MyHjShFragment, GuardTypeEnum.GOLDENGUARDIAN.value.toString(),num.toString(), roomInfo?.showId?:"-1",userId,{

                            activity?.let{
                                it.toast("充值成功")
                            }

                            mViewModel.loadDetailInfo(this@MyHjShFragment,"chat/info/fm")
                        },{
                            activity?.let{
                                it.toast("充值失败")
                            }
                        })
                    }else{
                        activity?.let{
                            it.toast("未获取到主持信息")
                        }
                    }
                } else {
                    activity?.let{
                        it.toast("房间信息错误")
                    }
                }

            }
        })

        // In the active state this button hands control to listener. Otherwise it runs the same
        // purchase flow as xf, using the currently selected day count. With a null roomDetailInfo
        // it does nothing.
        requireView().findViewById<AppCompatTextView>(R.id.bt).setOnClickListener(object :CustomClickListener(){
            override fun onSingleClick() {
                roomDetailInfo?.let {
                    if (it.boxVo?.hostUserVo == null){
                        activity?.let{
                            it.toast("未获取到主持信息")
                        }
                    }else{
                        if (it.goldQueueState == StateBoolean.YES)
                        {
                            if (roomInfo == null){
                                activity?.let{
                                    it.toast("未获取到房间信息")
                                }
                            }else{
                                if (roomInfo != null){
                                    if (listener != null){
                                        listener?.invoke()
                                    }
                                }

                            }
                        }
                        else{

                            // This uses the same mapping as the xf handler. Text other than the
                            // three listed durations falls back to 7 days.
                            val num = when (requireView().findViewById<AppCompatTextView>(R.id.day).text.trim().toString()) {
                                "7天" -> 7
                                "15天" -> 15
                                "30天" -> 30
                                else -> 7
                            }
                            var userId:String? = null
                            if (roomDetailInfo != null) {
                                userId = roomDetailInfo!!.boxVo?.hostUserVo?.userId
                                if (userId != null) {
                                    mViewModel?.fmRechargeAndRenew(this@MyHjShFragment, GuardTypeEnum.GOLDENGUARDIAN.value.toString(),num.toString(), roomInfo?.showId?:"-1",userId!!,{

                                        activity?.let{
                                            it.toast("充值成功")

                                        }
                                        mViewModel.loadDetailInfo(this@MyHjShFragment,"chat/info/fm")

                                    },{
                                        activity?.let{
                                            it.toast("充值失败")
                                        }
                                    })
                                }else{
                                    activity?.let{
                                        it.toast("未获取到主持信息")
                                    }
                                }
                            } else {
                                activity?.let{
                                    it.toast("房间信息错误")
                                }
                            }

                        }

                    }
                    Unit
                }
            }
        })

    }

    /**
     * Callers register the action that the bt button runs when the guard is active. Registering
     * again replaces the earlier action.
     */
    fun setOnclickListener(lis:()->Unit){
        listener = lis
    }

    /**
     * The ViewModel is fetched from the activity's store, so it is shared with other fragments of
     * the same activity. The activity!! means the fragment must be attached the first time this is
     * read, and that first read happens in normalLoadData.
     */
    protected val mViewModel by lazy {
        ViewModelProvider(activity!! as ViewModelStoreOwner).get(RoomDetailViewModel::class.java)
    }


    /**
     * The popup size is a fraction of the screen: 44.2% of the width and 22% of the height,
     * truncated by toInt. For example, a 1080x2340 screen gives 1080*0.442 = 477.36, so 477, and
     * 2340*0.22 = 514.8, so 514.
     */
    fun initPopView(context:Context?){
        context?.let {
            popWindow = object : XPopupWindow(it, (ScreenUtils.getScreenWidth(LApplication.app) *0.442).toInt(), (ScreenUtils.getScreenHeight(
                LApplication.app
            ) *0.22).toInt()) {
                override fun getLayoutId(): Int {
                    return R.layout.pop_sh_layout
                }


                override fun getLayoutParentNodeId(): Int {
                    return R.layout.fragment_my_hjsh_layout
                }

                // The three rows are built here, in the order 7, 15 and 30 days. Tapping a row
                // copies its time and price into the fragment's day and diamond views and then
                // closes the popup. The day text is the only place the click handlers learn the
                // selected duration, so row time strings must stay in the form they map.
                override fun initViews() {
                    var t =  (findViewById<RecyclerView>(R.id.item_ry))
                    var list = ArrayList<ShPopBean>()
                    list.add(ShPopBean("7天","52099"))
                    list.add(ShPopBean("15天","111640"))
                    list.add(ShPopBean("30天","223281"))

                    myAdapter.setNewInstance(list)

                    myAdapter.setOnItemClickListener(object :OnItemClickListener{
                        override fun onItemClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int
                        ) {
                            // The position indexes the same list passed to setNewInstance, so it
                            // refers to the row that was tapped.
                            val p = list[position]
                            p?.let {
                                requireView().findViewById<AppCompatTextView>(R.id.day).text = it.time
                                requireView().findViewById<AppCompatTextView>(R.id.diamond).text = it.price
                            }
                            popWindow?.dismiss()
                        }

                    })

                    t?.let {
                        it.adapter = myAdapter
                    }

                }

                override fun initData() {
                }

                // The popup opens by scaling both axes together from 0 to 1 over 100 ms. exitAnim
                // below runs the same scaling in reverse.
                override fun startAnim(view: View): Animator {
                    val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(view,"scaleX",0f,1f)
                    val scaleY: ObjectAnimator  = ObjectAnimator.ofFloat(view,"scaleY",0f,1f)
                    val animatorSet = AnimatorSet()
                    animatorSet.play(scaleX).with(scaleY)
                    animatorSet.setDuration(100)
                    return animatorSet
                }

                override fun exitAnim(view: View): Animator {
                    val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(view,"scaleX",1f,0f)
                    val scaleY: ObjectAnimator  = ObjectAnimator.ofFloat(view,"scaleY",1f,0f)
                    val animatorSet = AnimatorSet()
                    animatorSet.play(scaleX).with(scaleY)
                    animatorSet.setDuration(100)
                    return animatorSet
                }

                override fun animStyle(): Int {
                    return  -1
                }
            }
        }

    }


    /**
     * The bundle keys must match the ones read in normalLoadData, and both values go in as
     * Serializable, which is how they are read back. roomInfo is non-null here, which the plain
     * cast on read depends on.
     */
    companion object {
        fun newInstance(currentRoomDetailInfo:RoomDetailInfo?,roomInfo:RoomInfo) = MyHjShFragment().apply {
            arguments = bundleOf("currentRoomDetailInfo" to currentRoomDetailInfo,"roomInfo" to roomInfo)
        }
    }
}
