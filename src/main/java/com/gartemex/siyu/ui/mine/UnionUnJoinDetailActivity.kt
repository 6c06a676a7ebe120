/*
 * Shows a guild the user has not joined and lets them apply to join it. The UnionBean passed in
 * the starting intent under "unionBean" fills the icon and name at once. Its id asks the view
 * model for full details, which arrive through mUnionUnJoinBean and also supply the chairman's IM
 * code. Applying to join sends a signing length in days, taken from the duration label that the
 * selection dialog rewrites, and a true mUnionIsJoin result returns to MainActivity. The loading
 * dialog shown before joining closes when mFinishMsg emits, and mErrorMsg values appear as toasts.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.utils.toTime
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UnionBean
import com.gartemex.siyu.bean.UnionUnJoinBean
import com.gartemex.siyu.dialog.UnionSelectDialog
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.myenum.UnionSignEnum
import com.gartemex.siyu.ui.im.session.SessionHelper
import com.gartemex.siyu.ui.im.session.view_model.UserInfoViewMode
import com.gartemex.siyu.ui.main.MainActivity
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.showConfirmDialog
import com.example.liv_common_renyu.listener.CustomClickListener
import com.facebook.drawee.view.SimpleDraweeView

class UnionUnJoinDetailActivity : TitleActivity() {

    /**
     * Set only when the detail response arrives; until then the contact button does nothing.
     */
    private var chairmanImCode: String? = null

    /**
     * Read once from the intent on first access; the join and rules buttons dereference it with
     * !!, so the screen expects this extra to be present.
     */
    private val unionBean: UnionBean? by lazy {
        intent.getParcelableExtra<UnionBean>("unionBean")
    }

    protected val mViewModel : UserInfoViewMode by lazy {
        ViewModelProvider(this).get(UserInfoViewMode::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_union_unjoin)
        setTitle("公会详情")
        val signingTimeContent=findViewById<TextView>(R.id.signing_time_content)
        // Starts at the three-month value, which is also the value the join mapping falls back to.
        signingTimeContent.text=UnionSignEnum.THREEMONTHS.value
        findViewById<TextView>(R.id.applications_for_membership_bt)
                .setOnClickListener(object :CustomClickListener(){
                    override fun onSingleClick() {
                        showConfirmDialog(this@UnionUnJoinDetailActivity,"确定要加入公会?","确定"
                        ){ which, dialog ->
                            if (which==1){
                                // Opened before the request and closed by the mFinishMsg observer
                                // further down.
                                showDialog()
                                unionBean!!.id?.let { it ->
                                    //计算签约时长
                                    val show=findViewById<TextView>(R.id.signing_time_content)
                                    // The label text is matched against the enum values to get a
                                    // number of days; for example, the SIXMONTHS value gives 180.
                                    // Text that matches none of them, or that is not a String,
                                    // falls back to 90.
                                    val result=when(show.text as? String){
                                        UnionSignEnum.THREEMONTHS.value->90
                                        UnionSignEnum.SIXMONTHS.value->180
                                        UnionSignEnum.ONEYEAR.value->365
                                        UnionSignEnum.THREEYEARS.value->1095
                                        else->90
                                    }

                                    mViewModel.joinAunion(result,it)
                                }
                            }
                        }
                    }
                })

        findViewById<TextView>(R.id.union_chairman_contact).setOnClickListener(object :CustomClickListener(){
            override fun onSingleClick() {
                chairmanImCode?.let { SessionHelper.startP2PSession(this@UnionUnJoinDetailActivity, it) }
            }
        })

        findViewById<TextView>(R.id.guild_management).setOnClickListener(object :CustomClickListener(){
            override fun onSingleClick() {
                // The view model answers through mSaveSpecificationLive, and that value becomes
                // the URL of the web page opened below.
                mViewModel.saveSpecification(unionBean!!)
            }
        })

        mViewModel.mSaveSpecificationLive.observe(this, Observer {
            val intent=Intent(this@UnionUnJoinDetailActivity, WebViewActivity::class.java)
            fillIntentArguments(intent, arrayOf(
                    "url" to it,
                    "title" to "公会管理规范",
                    "type" to 1
            ))
            startActivity(intent)
        })

        findViewById<TextView>(R.id.change_the_time)
                .setOnClickListener(object :CustomClickListener(){
                    override fun onSingleClick() {
                        // The current label text is handed to the dialog as its starting choice,
                        // and the cast assumes the label holds a String.
                        UnionSelectDialog.init(supportFragmentManager,findViewById<TextView>(R.id.signing_time_content).text as String)
                                .setAnimStyle(R.style.LDialogScaleAnimation)
                                .setCancelableOutside(true)
                                .setWidthScale(1F)
                                .setHeightScale(0.323F)
                                .setGravity(Gravity.BOTTOM)
                                .setOnclickLitener(object :UnionSelectDialog.UnionSelectDialogClickInterface{
                                    override fun onClickCancle(
                                        dialog: MyBaseLDialog<*>
                                    ) {
                                        dialog.dismiss()
                                    }

                                    override fun onClickSelect(dialog: MyBaseLDialog<*>, select: String) {
                                    }

                                    override fun onClickConfirm(dialog: MyBaseLDialog<*>, select: String) {
                                        // The join mapping later reads the choice written back
                                        // into this label.
                                        findViewById<TextView>(R.id.signing_time_content).text=select
                                        dialog.dismiss()
                                    }

                                }).show()
                    }
                })
        unionBean?.let {
            findViewById<SimpleDraweeView>(R.id.union_head).setImageURI(it.unionIcon)
            findViewById<TextView>(R.id.union_name).text=it.name
            // Without an id no detail request is made, and only the icon and name from the intent
            // are shown.
            it.id?.let { it1 -> mViewModel.unionInformationNotjoin(it1) }
        }

        mViewModel.mErrorMsg.observe(this, Observer {
            Toast.makeText(applicationContext,it.toString(),Toast.LENGTH_SHORT).show()
        })

        mViewModel.mFinishMsg.observe(this, Observer {
            dismissDialog()
        })

        mViewModel.mUnionIsJoin.observe(this, Observer {
            // Only a true result navigates; false emissions are ignored here.
            if (it){
                Toast.makeText(applicationContext,"申请成功",Toast.LENGTH_SHORT).show()

                val intent=Intent()
                intent.setClass(this@UnionUnJoinDetailActivity,MainActivity::class.java)
                // After MainActivity is started, finish() drops this detail screen from the back
                // stack.
                intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                finish()
            }
        })

        mViewModel.mUnionUnJoinBean.observe(this, Observer {
            // A null detail value is ignored, which keeps whatever the intent filled in.
            it?.let { it1 ->
                chairmanImCode=it1.userCode
                findViewById<SimpleDraweeView>(R.id.union_head).setImageURI(it1.unionIcon)
                findViewById<TextView>(R.id.union_name).text=it1.name
                findViewById<TextView>(R.id.union_id).text="ID: %s".format(it1.showId)
                findViewById<SimpleDraweeView>(R.id.union_chairman_head).setImageURI(it1.avatar)
                findViewById<TextView>(R.id.union_chairman_name).text="会长:%s".format(it1.userName)
                findViewById<SimpleDraweeView>(R.id.union_grade).setImageURI(it1.levelUrl)
                findViewById<TextView>(R.id.union_menber_totle_num).text=it1.memberNum
                // createTime is converted to a Long and formatted as a yyyy-MM-dd date; a null
                // createTime leaves the label empty.
                findViewById<TextView>(R.id.union_established_time).text=it1.createTime?.toLong()?.toTime("yyyy-MM-dd")
            }
        })
    }
}
