/*
 * Shows one store item in detail: the item arrives in the "data" extra, then getData fetches the
 * server's copy and fills a square image banner, the title, the integral price, the latest comment
 * and an HTML description in a WebView. mGoods is shared state: onCreate seeds it, getData
 * replaces it, and collect and deleteCollect flip its collect flag together with tvCollect's
 * selected state, so the toggle click reads the current value. mBanners is the single list that
 * both the banner adapter and the full-screen preview read. The contact button asks for storage
 * permission before it opens a customer-service chat carrying the user's details.
 */
package com.gartemex.siyu.ui.store.activity

import android.Manifest
import android.content.res.AssetManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient

import androidx.core.view.ViewCompat

import cc.shinichi.library.ImagePreview

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.loadDataAutoFill
import cn.kt.baselib.utils.screenWidth
import cn.kt.baselib.utils.visible

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.store.bean.StoreGoodsBean
import com.gartemex.siyu.util.gradientByAppbar
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.getPhone
import com.gartemex.siyu.util.getUserId
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.startActivityForArguments
import com.gartemex.siyu.util.startActivityForResultArguments
import com.gartemex.siyu.util.tintDrawable
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonObject
import com.meiqia.meiqiasdk.util.MQIntentBuilder
import com.tbruyelle.rxpermissions2.RxPermissions
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter

import kotlinx.android.synthetic.main.activity_store_goods_detail.*

import splitties.toast.toast

class StoreGoodsDetailActivity : BaseActivity() {

    /**
     * The adapter is built on this exact list, so getData clears and refills it in place rather
     * than assigning a new list.
     */
    private val mBanners = ArrayList<String>()
    /**
     * Must be assigned from the intent before any click handler or getData reads showId.
     */
    private lateinit var mGoods : StoreGoodsBean
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_goods_detail)
        immersionBar.titleBar(rlTitle).statusBarDarkFont(true).init()
        // Converts 5dp to pixels for the bottom bar's elevation; at density 3 this gives 15px, and
        // fractional pixels are truncated.
        ViewCompat.setElevation(rlBottom, (5 * resources.displayMetrics.density).toInt().toFloat())
        // mutate() keeps the alpha change from reaching other views that share the same background
        // drawable.
        val drawable = rlTitle.background.mutate()
        drawable.alpha = 0
        // The cast throws if the extra is missing or holds another type.
        mGoods = intent.getSerializableExtra("data") as StoreGoodsBean
        tvBack.setOnClickListener { onBackPressed() }
        // Fade the title bar in and tint the back icon as the app bar collapses
        appBarLayout.gradientByAppbar(lifecycle){ fraction, color ->
            if (fraction < 0.2f) {
                // Near the expanded state (fraction below 0.2), the plain white back icon is
                // restored; past that point the current icon is tinted with the supplied color.
                tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_back_white, 0, 0, 0)
            } else {
                tvBack.compoundDrawables[0].tintDrawable(color)
            }
            // Maps the collapse fraction to a background alpha, e.g. 0.5 gives (255 * 0.5).toInt()
            // = 127.
            rlTitle.background.mutate().alpha = (255 * fraction).toInt()
            tvTitle.alpha = fraction
        }
        mBanner.isAutoLoop(false)
        // Setting the height to the screen width makes a full-width banner square.
        mBanner.layoutParams.height = screenWidth()
        mBanner.requestLayout()
        (mBanner as Banner<String, BannerAdapter<String, BaseViewHolder>>).setAdapter(object : BannerAdapter<String,BaseViewHolder>(mBanners){
            override fun onCreateHolder(parent: ViewGroup?, viewType: Int) =
                BaseViewHolder(
                    LayoutInflater.from(parent?.context).inflate(
                        R.layout.item_image_banner,
                        parent, false))

            override fun onBindView(holder: BaseViewHolder?, data: String, position: Int, size: Int) {
                holder?.setImageUri(R.id.imageView,data)
                holder?.getView<View>(R.id.imageView)?.setOnClickListener {
                    // Opens the preview at the tapped image's position over the whole banner list;
                    // drag closes it, tap does not.
                    ImagePreview
                        .getInstance().setContext(this@StoreGoodsDetailActivity).setIndex(
                            position
                        ).setImageList(mBanners).setEnableClickClose(false).setEnableDragClose(
                            true
                        ).setShowDownButton(false).start()
                }
            }
        })
        tvMoreComments.setOnClickListener {
            startActivityForArguments<GoodsCommentListActivity>("id" to mGoods.showId)
        }
        tvExchange.setOnClickListener {
            startActivityForResultArguments<ConfirmOrderActivity>(0,"data" to mGoods)
        }
        tvCollect.setOnClickListener {
            // Chooses the request from the current flag, which only the success callbacks change,
            // so a failed request leaves the toggle as it was.
            if (mGoods.collect == StateBoolean.YES) deleteCollect() else collect()
        }
        tvContact.setOnClickListener {
            val rxPermissions = RxPermissions(this@StoreGoodsDetailActivity)
            // requestEachCombined emits one combined result, which is granted only if every
            // requested permission is granted.
            rxPermissions.requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE ).subscribe(
                { permission ->
                    if (permission.granted) {
                        val map = hashMapOf<String, String>()
                        val info = getLoginUserInfo(this@StoreGoodsDetailActivity)
                        // Missing profile values are sent as empty strings so that the map never
                        // holds null.
                        map["name"] = info?.nickName ?: ""
                        map["tel"] = this@StoreGoodsDetailActivity.getPhone() ?: ""
                        map["avatar"] = info?.avatar ?: ""
                        map["comment"] = getUserId(this@StoreGoodsDetailActivity)
                        val intent =
                            MQIntentBuilder(this@StoreGoodsDetailActivity).setClientInfo(map).build()
                        startActivity(intent)
                    } else{
                        // Rationale true means the user denied but can be asked again; false after
                        // a denial means the system will not ask again, so a different message is
                        // shown.
                        if (permission.shouldShowRequestPermissionRationale) {
                            toast("请打开权限:" + permission.name)
                        } else {
                            toast("应用需要权限:" + permission.name)
                        }
                    }
                }
            )
        }
        initWebView()
        showDialog()
        getData()
    }

    private fun initWebView() {
        mWebView.settings.run {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            defaultTextEncodingName = "utf-8"
            domStorageEnabled = true
            allowContentAccess = true
            allowFileAccess = true
            // Every load goes to the network and bypasses the WebView cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }


        mWebView.apply {
            webChromeClient = object : WebChromeClient(){

            }
            webViewClient = object : WebViewClient(){

            }
        }
    }

    private fun getData(){
        // Uses the seed item's showId and the logged-in user's id in the path.
        Api.get().get("user/goods/${mGoods.showId}/${loginUser()}")
            .defaultScheduler().subscribe(object : RespSubscriber<StoreGoodsBean>(this, null){
                override fun onSuccess(t: StoreGoodsBean?, msg: String?) {
                    // A null body leaves the screen showing only the seed item.
                    t ?: return
                    this@StoreGoodsDetailActivity.mGoods = t
                    mBanners.clear()
                    // Splits the comma list and drops empty pieces, e.g. "a.jpg,,b.jpg," becomes
                    // [a.jpg, b.jpg]; a null imgList yields no banner images.
                    mBanners.addAll(t.imgList?.split(",")?.filter {
                        it.isNotEmpty()
                    } ?: listOf())
                    mBanner.adapter?.notifyDataSetChanged()
                    tvGoodsTitle.text = t.name
                    tvIntegral.text = t.priceIntegral.format() + "积分"
                    // Without a latest review, the empty-comment placeholder replaces the comment
                    // row.
                    if (t.newEvaluateVo == null){
                        commentItem.gone()
                        tvEmptyComment.visible()
                    }else{
                        tvEmptyComment.gone()
                        commentItem.visible()
                        commentItem.update(t.newEvaluateVo!!)
                    }
                    tvBottomIntegral.text = t.priceIntegral.format() + "积分"
                    // Syncs the collect toggle with the server's flag, which later clicks read
                    // from mGoods.
                    tvCollect.isSelected = t.collect == StateBoolean.YES
                    mWebView.loadDataAutoFill(t.info)
                }

                override fun showToast() = true

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)

                }
            })
    }

    private fun deleteCollect(){
        // The DELETE body names the user, the target type GOODS and this item's showId.
        Api.get().delete("user/userCollect/delete", mapOf(
            "userId" to loginUser(),
            "type" to "GOODS",
            "targetId" to mGoods.showId
        ).toRequestBody()).defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this, null){
            override fun onSuccess(t: JsonObject?, msg: String?) {
                toast("取消收藏成功")
                // Local state changes only after the server confirms, keeping mGoods and the
                // button in step.
                mGoods.collect = StateBoolean.NO
                tvCollect.isSelected = false
            }

            override fun showToast() = true

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }
        })
    }

    private fun collect(){
        // Posts the same user/type/target body that deleteCollect sends for removal.
        Api.get().post("user/userCollect", mapOf(
            "userId" to loginUser(),
            "type" to "GOODS",
            "targetId" to mGoods.showId
        ).toRequestBody()).defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this, null){
            override fun onSuccess(t: JsonObject?, msg: String?) {
                toast("收藏成功")
                mGoods.collect = StateBoolean.YES
                tvCollect.isSelected = true
            }

            override fun showToast() = true

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }
        })
    }

    /**
     * Serves assets through the Resources object that this activity uses.
     */
    override fun getAssets(): AssetManager = resources.assets
}
