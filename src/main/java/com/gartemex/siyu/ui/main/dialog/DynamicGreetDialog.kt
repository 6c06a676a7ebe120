/*
 * Shows a bottom-anchored dialog for another user, built from a DynamicBean passed under the
 * "data" argument: avatar, nickname and that user's skill list. When the user id is present,
 * UserSkillsVM.load fetches the skills, and the mSkills LiveData refills mDatas, the list the
 * adapter reads by reference. Taps lead to a profile, a chat session, a skill intro page, or,
 * after a "play/userSkill/info" request, to ConfirmPlayOrderActivity. Each of these exits closes
 * the dialog with dismissAllowingStateLoss.
 */
package com.gartemex.siyu.ui.main.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.session.SessionHelper
import com.gartemex.siyu.ui.main.ConfirmPlayOrderActivity
import com.gartemex.siyu.ui.main.GodSkillIntroActivity
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.main.adapter.DynamicGreetSkillAdapter
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.bean.GodSkillIntroBean
import com.gartemex.siyu.ui.main.bean.SkillIntroBean
import com.gartemex.siyu.ui.main.viewmodel.UserSkillsVM
import com.gartemex.siyu.ui.mine.bean.GodSkillSettingBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult
import kotlinx.android.synthetic.main.dialog_dynamic_greet.view.*
import splitties.toast.toast

class DynamicGreetDialog : BaseDialogFragment<String>() {
    /**
     * Callers must supply a DynamicBean under "data"; the cast is non-nullable, so a missing or
     * differently typed argument throws on first access.
     */
    private val dynamicBean by lazy {
        arguments?.getSerializable("data") as DynamicBean
    }

    private val mVM by lazy {
        ViewModelProvider(this).get(UserSkillsVM::class.java)
    }
    /**
     * The adapter holds this same list, so it is changed in place and the adapter notified rather
     * than replaced.
     */
    private val mDatas = arrayListOf<GodSkillSettingBean>()
    private val adapter by lazy {
        DynamicGreetSkillAdapter(mDatas)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog object is built from it.
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the dialog exists so its window can be sized: full width, height wrapping
        // content, pinned to the bottom.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        //设置点击对话框以外的区域可以取消
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_dynamic_greet, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().recyclerSkill.layoutManager = LinearLayoutManager(context)
        requireView().recyclerSkill.adapter = adapter
        // A click on a child view inside a row starts the order flow with the poster's id and that
        // row's skill id; rows missing either id do nothing.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (dynamicBean != null && dynamicBean.userId != null && mDatas[position] != null && mDatas[position].skillId != null)
                mDatas[position].skillId?.let {
                    start(dynamicBean.userId!!, it)
                }
        }
        // A click on the row itself opens the skill intro page for the poster's id, the row's
        // skill id and the poster's userCode.
        adapter.setOnItemClickListener { adapter, view, position ->
            GodSkillIntroActivity.startActivity(activity!!, dynamicBean.userId!!, mDatas[position].skillId!!,dynamicBean.userCode!!)
            dismissAllowingStateLoss()
        }
        // Bound to the view lifecycle, so updates stop once the view is destroyed. A null or empty
        // emission clears the list and the adapter redraws it empty.
        mVM.mSkills.observe(viewLifecycleOwner, Observer {
            mDatas.clear()
            it?.let { items ->
                if (!items.isNullOrEmpty()) {
                    mDatas.addAll(items)
                }
            }
            adapter.notifyDataSetChanged()
        })
        if(dynamicBean!=null) {
            requireView().ivIcon.setImageURI(dynamicBean.userAvatar)
            requireView().tvNikeName.setText(dynamicBean.userNickName)
            // With no userId, no load is made and the skill list stays empty.
            dynamicBean.userId?.let { mVM.load(this, it) }
        }

        requireView().rvUserInfo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity<UserInfoActivity>(Pair("id", dynamicBean.userId))
                dismissAllowingStateLoss()
            }
        })
        requireView().tvChat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SessionHelper.startP2PSession(context,  dynamicBean.userCode)
                dismissAllowingStateLoss()

            }
        })
    }

    private fun start(playUserId: String, skillId: String) {
        // Ordering your own skill is refused with a toast before any request is sent.
        if (playUserId == loginUser(this)) {
            toast("不能向自己下单")
            return
        }

        Api.get().get("play/userSkill/info", mapOf("userId" to loginUser(this), "playUserId" to playUserId, "skillId" to skillId))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<SkillIntroBean>(this, null) {
                override fun onSuccess(bean: SkillIntroBean?, msg: String?) {
                    bean?.let {
                        // A null bean leaves the dialog open with nothing started; otherwise the
                        // reply's fields are copied and userId is set to the target user.
                        val settingBean = GodSkillIntroBean(1)
                        settingBean.user = it.userInfoVo
                        settingBean.skill = it.skillVo
                        settingBean.attributeVos = it.attributeVos
                        settingBean.followersState = it.followersState
                        settingBean.userId = playUserId
                        // The confirm screen is started with request code 0, and only then is the
                        // dialog dismissed.
                        startActivityForResult<ConfirmPlayOrderActivity>(0, "data" to settingBean)
                        dismissAllowingStateLoss()
                    }
                }

                override fun showToast(): Boolean = true

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }


            })
    }
}
