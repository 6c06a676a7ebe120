/*
 * Settings screen that wires each row to its own action when created, then shows the current image
 * disk cache size. Most rows open another screen. The account-cancellation row opens a
 * customer-service chat after a storage permission check. The clear-cache row clears Fresco's
 * caches off the main thread. The logout and server-switch rows both clear the local login and NIM
 * session before returning to LoginActivity.
 */
package com.gartemex.siyu.ui.mine

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.os.bundleOf
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.ioScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.ConfirmDialog
import com.gartemex.siyu.net.ChangeUrlType
import com.gartemex.siyu.ui.main.InvisibleSettingActivity
import com.gartemex.siyu.ui.main.LoginActivity
import com.gartemex.siyu.ui.mine.dialog.ChangeUrlDialog
import com.gartemex.siyu.ui.msg.BlackListActivity
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.getPhone
import com.gartemex.siyu.util.getUserId
import com.gartemex.siyu.util.getYangMode
import com.gartemex.siyu.util.jump
import com.gartemex.siyu.util.logoutUser
import com.gartemex.siyu.util.showConfirmDialog
import com.facebook.drawee.backends.pipeline.Fresco
import com.meiqia.meiqiasdk.util.MQIntentBuilder
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.beta.Beta
import com.tencent.mmkv.MMKV
import io.reactivex.Flowable
import splitties.toast.toast

/**
 * 设置
 */
class SettingActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setTitle("设置")
        // Runs Bugly's upgrade check with both flags false every time this screen is created.
        Beta.checkUpgrade(false,false)

        findViewById<TextView>(R.id.tvAccountBound).setOnClickListener {
            jump<AccountBoundActivity>{
            }
        }
        findViewById<TextView>(R.id.tvAboutUs).setOnClickListener {
            jump<AboutActivity>{

            }
        }
        findViewById<TextView>(R.id.tvVideoPlay).setOnClickListener {
            jump<VideoAutoPlayActivity>{

            }
        }
        findViewById<TextView>(R.id.tvInvisibleSetting).setOnClickListener {
            jump<InvisibleSettingActivity>{

            }
        }
        findViewById<TextView>(R.id.tvRemindSetting).setOnClickListener {
            jump<RemindSettingActivity>{

            }
        }
        findViewById<TextView>(R.id.tvMsgNotice).setOnClickListener {
            jump<MsgNoticeActivity>{

            }
        }
        findViewById<TextView>(R.id.tvPleaseYoung).setOnClickListener {
            // getYangMode() decides the screen: YangHomeOpenActivity when it is true,
            // YangHomeCloseActivity when it is false. Both are started with
            // FLAG_ACTIVITY_NEW_TASK.
            if(getYangMode()){
                jump<YangHomeOpenActivity>{
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }else{
                jump<YangHomeCloseActivity>{
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }

        }
        findViewById<TextView>(R.id.blacklist).setOnClickListener {
            jump<BlackListActivity>()
        }
        findViewById<TextView>(R.id.logout_user).setOnClickListener {
            showConfirmDialog("请联系客服注销账号","是","否",null,false,false,false){ which, _ ->
                val onTrue: Int = 1
                // Only which == 1 proceeds. Any other button value closes the dialog with no
                // action.
                if(which == onTrue){
                    // requestEachCombined emits one Permission for the requested set. Its granted
                    // flag decides between opening the chat and the two toasts below.
                    RxPermissions(this).requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe {
                            if (it.granted) {
                                val clientInfo: MutableMap<String, String> = HashMap()

                                val loginUser = getLoginUserInfo()
                                // With no logged-in user, name and avatar fall back to empty
                                // strings. tel also falls back to an empty string when getPhone()
                                // is null. The user id goes in the comment field.
                                clientInfo["name"] = loginUser?.nickName ?: ""
                                clientInfo["tel"] = getPhone() ?: ""
                                clientInfo["avatar"] = loginUser?.avatar ?: ""
                                clientInfo["comment"] = getUserId(this)

                                val intent = MQIntentBuilder(this@SettingActivity)
                                    .setClientInfo(clientInfo) // 设置顾客资料
                                    .build()
                                startActivity(intent)
                            } else if (it.shouldShowRequestPermissionRationale) {
                                toast("请打开权限:${it.name}")
                            } else{
                                toast("应用需要权限:${it.name}")
                            }
                        }
                }
            }
        }
        findViewById<TextView>(R.id.tvClearCache).setOnClickListener {
            // The dummy item only starts the chain. clearCaches runs on the IO scheduler, then the
            // size refresh and toast run on the default scheduler. The subscription is passed to
            // bind with this activity.
            Flowable.just("")
                .ioScheduler()
                .map {
                    Fresco.getImagePipeline().clearCaches()
                }
                .defaultScheduler()
                .subscribe{
                    getCache()
                    toast("清除完成")
                }.bind(this)
        }
        findViewById<TextView>(R.id.tvLogout).setOnClickListener {
            ConfirmDialog().apply {
                arguments = bundleOf("msg" to "确定退出当前登录账号么？")
                setDialogListener { which, _ ->
                    val onTrue: Int = 1
                    // Runs the full sign-out in order: local logoutUser, NIM AuthService logout,
                    // closeAll, then LoginActivity.
                    if(which == onTrue){
                        logoutUser()
                        NIMClient.getService(AuthService::class.java).logout()
                        closeAll()
                        jump<LoginActivity>{

                        }
                    }
                }
            }.show(supportFragmentManager, "cd")
        }
        findViewById<TextView>(R.id.tvChangeUrl).setOnClickListener {
            ChangeUrlDialog(object : ChangeUrlDialog.ChangUrlListener{
                override fun onChangUrl(type: ChangeUrlType) {
                    // Persists the chosen type's value under the "urlType" key in the default MMKV
                    // instance before signing out. This means the next login happens after the new
                    // value is stored.
                    MMKV.defaultMMKV().encode("urlType", type.value)
                    logoutUser()
                    NIMClient.getService(AuthService::class.java).logout()
                    closeAll()
                    jump<LoginActivity>{

                    }
                }
            }).show(supportFragmentManager, "changeUrl")
        }
        // Fills the cache label on first display. The clear-cache handler calls getCache again
        // after clearing.
        getCache()
    }

    /**
     * Trims Fresco's main disk cache to its minimum first, so the size shown is the size after
     * trimming. Bytes are divided by 1024 twice to get megabytes. For example, 3,670,016 bytes
     * gives 3.5, formatted with "#0.00" as "3.50M".
     */
    fun getCache(){
        Fresco.getImagePipelineFactory().mainFileCache.trimToMinimum()
        val f = Fresco.getImagePipelineFactory().mainFileCache.size.toFloat()/1024/1024
        findViewById<TextView>(R.id.tvCache).text = "${f.format("#0.00")}M"
    }

}
