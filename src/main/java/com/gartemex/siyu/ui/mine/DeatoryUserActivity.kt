/*
 * Shows an account-cancellation checklist and lets the user start cancellation only when every
 * condition passes. On create it asks the view model for readiness, then an observer marks each of
 * five rows with a pass or refuse icon and enables or disables the button. Pressing the button
 * opens a confirmation dialog, whose confirm action posts the cancellation request. When the view
 * model reports that request done, the next screen opens with the logged-in user's phone.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.DestortUserDialog
import com.gartemex.siyu.dialog.base.MyBaseLDialog
import com.gartemex.siyu.ui.main.viewmodel.UserInfoViewModel
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.startActivity
import cn.kt.baselib.activity.TitleActivity

class DeatoryUserActivity: TitleActivity() {

    /**
     * Created on first use and scoped to this activity by ViewModelProvider, so both observers
     * below read the same instance.
     */
    val mViewMode by lazy { ViewModelProvider(this).get(UserInfoViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_destory_user)
        setTitle("账户注销")
        // The button starts enabled; the readiness observer overrides this when its first result
        // arrives.
        isLogInBtShow(true)

        // Results come back through cancelAccountReadyLive, not as a return value.
        mViewMode.destoryUserReady()

        //各项为"1"表示该条件已满足，全部满足才可注销
        mViewMode.cancelAccountReadyLive.observe(this, Observer {
            // Elvis binds tighter than ==, so a null result or field becomes "0" and shows as
            // failed; for example, a null result gives five refuse icons and a disabled button.
            isImagPass(it?.loginOut?:"0" == "1",findViewById(R.id.item1_imag))
            isImagPass(it?.seal?:"0" == "1",findViewById(R.id.item2_imag))
            isImagPass(it?.wealthy?:"0" == "1",findViewById(R.id.item3_imag))
            isImagPass(it?.unFinishOrder?:"0" == "1",findViewById(R.id.item4_imag))
            isImagPass(it?.unFinishShop?:"0" == "1",findViewById(R.id.item5_imag))

            isLogInBtShow(it?.loginOut?:"0" == "1" && it?.seal?:"0" == "1" && it?.wealthy?:"0" == "1" && it?.unFinishOrder?:"0" == "1" && it?.unFinishShop?:"0" == "1")
        })

        // Runs on each emission after a confirmed request; a missing login passes an empty phone.
        mViewMode.postDestoryAction.observe(this, Observer {
            startActivity<DestoryUserConfirActivity>("iphone" to (getLoginUserInfo()?.phone?:""))
        })

        findViewById<AppCompatTextView>(R.id.bt).setOnClickListener {
            DestortUserDialog.init(supportFragmentManager)
                .setAnimStyle(R.style.LDialogScaleAnimation)
                .setCancelableOutside(false)
                .setWidthScale(0.7f)
                .setHeightScale(0.423f)
                .setGravity(Gravity.CENTER)
                .setOnclickLitener(object :
                    DestortUserDialog.DestortUserDialogClickInterface {
                    // Only posts the request; this handler does not dismiss the dialog.
                    override fun onClickConfire(dialog: MyBaseLDialog<*>) {
                        mViewMode.postDestoryData()
                    }

                    override fun onClickCancle(dialog: MyBaseLDialog<*>) {
                        dialog.dismiss()
                    }

                }).show()
        }

    }

    fun isImagPass(isshow:Boolean , view:AppCompatImageView){
        if (isshow){
            view.setImageResource(R.drawable.icon_select_g)
        }else{
            view.setImageResource(R.drawable.icon_refuse_x)
        }
    }

    /**
     * Toggles clickability together with the background, so a disabled button both looks inactive
     * and ignores taps.
     */
    fun isLogInBtShow(isshow:Boolean ){
        if (isshow){
            findViewById<AppCompatTextView>(R.id.bt).setClickable(true)
            findViewById<AppCompatTextView>(R.id.bt).setBackgroundResource(R.drawable.shape_8d4_e71_24r)
        }else{
            findViewById<AppCompatTextView>(R.id.bt).setClickable(false)
            findViewById<AppCompatTextView>(R.id.bt).setBackgroundResource(R.drawable.shape_8d4_e71_24r_disable)
        }
    }
}
