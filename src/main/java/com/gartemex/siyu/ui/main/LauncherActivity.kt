/*
 * Shows the launch screen, starts background setup, and decides where the app goes next. onCreate
 * starts a 3-second fallback delay and requests an advert banner. When the banner request
 * finishes, the fallback is disposed and a CountDownTimerViewModel countdown takes over, with a
 * skip button shown if an advert loaded. Whichever trigger comes first calls goMain, which runs
 * once and asks AppVersionViewModel for a version; its observer either routes on at once or shows
 * an UpdateDialog whose dismissal routes on. Triggers that fire while paused set shouldGoMain so
 * that onResume replays them.
 */
package com.gartemex.siyu.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.jpush.android.api.JPushInterface
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.constant.Constant
import cn.kt.baselib.utils.OnDialogDismissListener
import cn.kt.baselib.utils.PermissionUtils
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.getVersionName
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.LApplication
import com.gartemex.siyu.R
import com.gartemex.siyu.broad.PushSceneBean
import com.gartemex.siyu.broad.PushUtils
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.BannerType
import com.gartemex.siyu.net.BannerUrlType
import com.gartemex.siyu.net.HttpSubscriber
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.service.LoadSourceService
import com.gartemex.siyu.ui.im.dialog.UpdateDialog
import com.gartemex.siyu.ui.main.bean.BannerBean
import com.gartemex.siyu.ui.main.viewmodel.AppSettingViewModel
import com.gartemex.siyu.ui.main.viewmodel.AppVersionViewModel
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.getBannerDetail
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.viewmodel.CountDownTimerViewModel

import io.reactivex.Flowable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_launcher.*

class LauncherActivity : BaseActivity() {
    // Set in onPause and cleared in onResume; the timer and delay callbacks check it so that
    // navigation does not start while the screen is in the background.
    internal var isPause = false
    // Latch for goMain: after the first call, later triggers (skip, timer end, fallback delay,
    // onResume) are ignored, so the version check and navigation happen once.
    private var isGoMain = false

    // Read only by getData; as written it yields false, so getData goes on to request the banner.
    private val isFirst: Boolean by lazy { false }
    // Parsed from the launching intent in onCreate; when it is non-null and the user is logged in,
    // its scene chooses MainActivity's arguments.
    var pushSceneBean: PushSceneBean? = null
    // Countdown started once the banner request returns, with maxSecond 3; its mElapsedTime values
    // drive the skip label, and a value of 0 triggers goMain.
    private val timerModel: CountDownTimerViewModel by lazy {
        ViewModelProvider(this).get(CountDownTimerViewModel::class.java).apply {
            maxSecond = 3
        }
    }

    // Records that a trigger fired while paused; onResume checks it and calls goMain then.
    var shouldGoMain = false

    private val appSettingViewModel: AppSettingViewModel by lazy {
        ViewModelProvider(this).get(AppSettingViewModel::class.java)
    }
    private val appVersionViewModel: AppVersionViewModel by lazy {
        ViewModelProvider(this).get(AppVersionViewModel::class.java)
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
//        把启动页背景设为全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        pushSceneBean = PushUtils.handleOpenClick(intent)
        val registrationID = JPushInterface.getRegistrationID(applicationContext)
        if (registrationID != null) {
            Log.e("zzzz", "zzzzzz  RegistrationID   " + registrationID)
            Constant.registrationID = registrationID
        }

        // When this activity is not the task root and was started as the launcher MAIN entry, the
        // app already has a running task, so this instance finishes at once instead of running the
        // splash flow over it.
        if(!isTaskRoot){
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }
        Constant.clientVersion = getVersionName(this)
        // From Android O on, the service is started with startForegroundService, as the platform
        // requires for services that must keep running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(this, LoadSourceService::class.java))
        } else {
            startService(Intent(this, LoadSourceService::class.java))
        }

        //请求读写权限等
        PermissionUtils.requestPemission(this, false, {
            log("renyu 所有申请的权限都已通过")
            // Location starts only after all requested permissions are granted; a denial is only
            // logged.
            LApplication.getApp().startLocation()
        }, {
            log("renyu 您拒绝了如下权限")
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        //默认3秒后进入下一页面
        val flowable = Flowable.just("").delay(3000, TimeUnit.MILLISECONDS)
        // Fallback route: the lazy disposable subscriber receives the single empty string after
        // 3000 ms and calls goMain, unless the banner request disposes it first.
        flowable.defaultScheduler().subscribe(disposable)

        // Null means there is no update, so navigation proceeds at once. Otherwise an UpdateDialog
        // is shown that can be closed by tapping outside only when forcedUpdate is empty or "0",
        // and navigation proceeds after it is dismissed.
        appVersionViewModel.mVersion.observe(this, Observer { bean ->
            if (bean == null) {
                goToOtherActivity()
            } else {
                UpdateDialog
                    .init(supportFragmentManager, bean)
                    .setAnimStyle(R.style.LDialogScaleAnimation)
                    .setCancelableOutside(TextUtils.isEmpty(bean.forcedUpdate) || "0" == bean.forcedUpdate)
                    .setWidthScale(0.73f)
                    .setDismissListener(object : OnDialogDismissListener() {
                        override fun onDismiss(dialog: DialogInterface?) {
                            goToOtherActivity()
                        }
                    })
                    .show()

            }
        })
        // Tapping the advert opens its detail by showId, but only when an advert loaded and its
        // urlType is not UNPUBLISHED.
        imageView.setOnClickListener {
            val data = mAd
            if (data != null && data.urlType != BannerUrlType.UNPUBLISHED) {
                this.getBannerDetail(data.showId)
            }
        }
        tv_skip.setOnClickListener {
            goMain()
        }

        // The skip label updates only when an advert was loaded; at 0 the screen moves on, or
        // defers to onResume if paused.
        timerModel.mElapsedTime.observe(this, Observer {
            if (mAd != null) {
                tv_skip.text = "${it}s 跳过"
            }
            if (it != null && it==0L) {
                if (isPause) {
                    shouldGoMain = true
                    return@Observer
                }
                goMain()
            }
        })
        getAppSetting()
        getData()
    }

    // Starts the version check instead of navigating directly; the mVersion observer set in
    // onCreate completes the move.
    internal fun goMain() {
        if (isGoMain) return
        isGoMain = true
        appVersionViewModel.getVersion()
    }

    // Without a stored login this opens LoginActivity. With one it opens MainActivity, passing
    // "type" for the two known push scenes, or "type" and "data" taken from a deep link's type and
    // valueId query parameters. For example, type=x&valueId=5 gives type "x" and data "5", while a
    // missing parameter gives no arguments.
    fun goToOtherActivity() {
        val state = loginUser(this)
        if (state.isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java).also { fillIntentArguments(it, arrayOf()) })
        } else {
            if(pushSceneBean!=null){
                when (pushSceneBean?.scene) {
                    "skillOrderList" -> {
                        startActivity(Intent(this, MainActivity::class.java).also {
                            fillIntentArguments(it, arrayOf("type" to "pushEventShowOrder"))
                        })
                        finish()
                        return
                    }
                    "messageList" -> {
                        startActivity(Intent(this, MainActivity::class.java).also {
                            fillIntentArguments(it, arrayOf("type" to "pushEventShowMessage"))
                        })
                        finish()
                        return
                    }
                }
                // Any other push scene, including a null scene, opens MainActivity without
                // arguments.
                startActivity(Intent(this, MainActivity::class.java).also { fillIntentArguments(it, arrayOf()) })
            }else{
                var uri: Uri? = intent?.data
                if (uri != null) {
                    val type = uri.getQueryParameter("type")
                    val data = uri.getQueryParameter("valueId")
                    if (type != null && data != null) {
                        startActivity(Intent(this, MainActivity::class.java).also {
                            fillIntentArguments(it, arrayOf("type" to type, "data" to data))
                        })
                    } else {
                        startActivity(Intent(this, MainActivity::class.java).also { fillIntentArguments(it, arrayOf()) })
                    }
                } else {
                    startActivity(Intent(this, MainActivity::class.java).also { fillIntentArguments(it, arrayOf()) })
                }
            }

        }
        // Finishing takes the launch screen off the back stack on every route.
        finish()
    }

    override fun onResume() {
        super.onResume()
        isPause = false
        // Replays a trigger that arrived while the screen was paused.
        if (shouldGoMain) {
            goMain()
        }
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    var mAd: BannerBean? = null
    private fun getAppSetting() {
        appSettingViewModel.mResult.observe(this, Observer {

        })
    }

    private fun getData() {
        if (isFirst && !isPause) {
            goMain()
            return
        }
        // Requests ADVERT banners; only the first entry of a non-empty list is shown.
        Api.getBanner(BannerType.ADVERT).defaultScheduler()
            .subscribe(object : RespSubscriber<ArrayList<BannerBean>>(this@LauncherActivity, null) {
                override fun onSuccess(data: ArrayList<BannerBean>?, msg: String?) {
                    val list = data
                    if (list != null) {
                        if (list.isNotEmpty()) {
                            val bean = list[0]
                            mAd = bean
                            imageView.setImageURI(
                                if (bean.bannerImg?.startsWith("http://") == true) bean.bannerImg else {
                                    if (bean.bannerImg?.startsWith("https://") == true) {
                                        bean.bannerImg
                                    } else {
                                        "${Api.BASE_URL}${bean.bannerImg}"
                                    }
                                }
                            )
                            tv_skip.visible()
                        }
                        // Once a list arrives, even an empty one, the 3-second fallback is
                        // cancelled and the countdown starts; a null list leaves the fallback
                        // running instead.
                        disposable.dispose()
                        timerModel.startTimer()
                    }
                }

                /**
                 * 是否显示吐司提示(什么都不用传默认显示吐司，重写返回false则不显示)
                 */
                override fun showToast(): Boolean {
                    return true
                }

                // On failure the countdown still starts after the base class handles the error, so
                // a failed request does not hold the screen.
                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    disposable.dispose()
                    timerModel.startTimer()
                }
            })
    }

    // 默认启动页3秒以后跳转
    private val disposable by lazy {
        // Subscriber for the fallback delay; like the timer observer, it defers to onResume when
        // paused.
        object : HttpSubscriber<String>(this) {
            override fun onNext(t: String) {
                super.onNext(t)
                if (isPause) {
                    shouldGoMain = true
                    return
                }
                goMain()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
