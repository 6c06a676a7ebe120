/*
 * Screen for composing and publishing a feed post made of text plus either up to nine images or
 * one video, with an optional location and skill. Picked media live in mImages, rendered by a grid
 * adapter, and a trailing tile of type 1 acts as the add button. Results from the picker, address,
 * skill and video screens arrive in onActivityResult and are written into the shared mPublishBean.
 * publish() censors and uploads the media in order, fills mPublishBean's file list, sends it, and
 * closes the screen with RESULT_OK on success.
 */
package com.gartemex.siyu.ui.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import cc.shinichi.library.ImagePreview

import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.net.response
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.visible

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.LApplication
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DynamicType
import com.gartemex.siyu.net.FileUpload
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.location.model.NimLocation
import com.gartemex.siyu.ui.main.adapter.PublishDynamicImageAdapter
import com.gartemex.siyu.ui.main.bean.DynamicFile
import com.gartemex.siyu.ui.main.bean.ImageBean
import com.gartemex.siyu.ui.main.bean.MediaBean
import com.gartemex.siyu.ui.main.bean.PublishDynamic
import com.gartemex.siyu.ui.main.dialog.PublishDynamicTypeDialog
import com.gartemex.siyu.ui.mine.bean.GodSkillSettingBean
import com.gartemex.siyu.ui.picker.SelectorMediaActivity
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.observeAutoClear
import com.gartemex.siyu.util.selectVideo
import com.gartemex.siyu.util.showConfirmDialog
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Flowable

import java.io.File

import kotlinx.android.synthetic.main.activity_publish_dynamic.*

import splitties.toast.createToast

class PublishDynamicActivity : TitleActivity() {
    //region 图片展示
    private val mImages: ArrayList<ImageBean> = ArrayList()
    private val adapter: PublishDynamicImageAdapter by lazy { PublishDynamicImageAdapter(mImages) }
    //endregion

    private val mPublishBean: PublishDynamic by lazy { PublishDynamic() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_dynamic)
        setTitle("发布动态")

        tv_right.text = "发布"
        tv_right.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        tv_right.setOnClickListener { publish() }

        //region 图片展示
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.isNestedScrollingEnabled = false
        // Six columns let images take 2 spans (three per row) and a video take 3 spans (two per
        // row).
        mRecyclerView.layoutManager = GridLayoutManager(this, 6).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (mImages[position].type == 2) { //type==2是视频,占用3格
                        3
                    } else {  //图片和添加图标,占用两格
                        2
                    }
                }
            }
        }
        mRecyclerView.adapter = adapter

        // Delete tap: once the list is full (nine images), the add tile has been dropped, so
        // removing an image must restore it; addChooseItem already notifies, hence the else
        // branch.
        adapter.setOnItemChildClickListener { _: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val bean = mImages[position]
            when (view.id) {
                R.id.ivClose -> {
                    mImages.remove(bean)
                    if (mImages.count { it.type == 1 } <= 0) {  //没有type==1是添加图标,添加回去
                        addChooseItem()
                    } else {
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        // With a video selected the list holds only the video, so the add tile is tapped only when
        // the list is empty or holds images.
        adapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            val bean = mImages[position]
            when {
                bean.type == 1 -> {  //添加
                    // More than one entry means images already exist, so the user goes straight to
                    // the image picker and cannot switch to video; with only the add tile the
                    // dialog offers both choices.
                    if (mImages.size > 1) {  //已经有图片,选择图片
                        goChooseImage()
                    } else {  //没有图片,弹窗
                        showChooseDialog()
                    }
                }
                bean.type == 2 -> {  //视频
                    startActivity<PreviewVideoActivity>("url" to bean.url)
                }
                else -> {
                    // The add tile is always last and the images come first, so the tapped
                    // position is also the right index into this filtered list of images.
                    val list = mImages.filter { it.type == 0 }.map { it.url }

                    ImagePreview.getInstance()
                        .setContext(this@PublishDynamicActivity)
                        .setIndex(position)  //从点击的图片开始显示
                        .setImageList(list)
                        .setEnableClickClose(false)  //点击关闭动画
                        .setEnableDragClose(true)  //拖拽关闭动画
                        .setShowDownButton(false)  //不显示下载按钮
                        .start()
                }
            }
        }
        //endregion

        //region 位置点击
        rl_address.setOnClickListener {
            startActivityForResult<ChooseAddressActivity>(5)
        }
        //位置
        RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe {
                // Granted permission starts the shared location helper; denial publishes null,
                // which the observer below treats as "no location".
                if(it == true) {
                    LApplication.mLocationHelp.start()
                }else{
                    LApplication.mLocation.value = null
                }
            }.bind(this)
        //位置结果
        LApplication.mLocation.observeAutoClear(this, Observer<NimLocation?> {
            // A null fix or a zero coordinate turns address display off for the post instead of
            // sending 0,0.
            if (it == null || it.latitude == 0.0 || it.longitude == 0.0){
                mPublishBean.showAddressState = StateBoolean.NO
                tv_address.hint = "无法获取当前位置"
                tv_address.text = ""
                return@Observer
            }
            tv_address.text = it.poiName
            mPublishBean.address = it.poiName ?: ""
            mPublishBean.storeLat = it.latitude
            mPublishBean.storeLon = it.longitude
            mPublishBean.showAddressState = StateBoolean.YES
            tv_address.hint = ""
        })
        //endregion

        //region 巅峰技能点击
        tv_skill.setOnClickListener {
            startActivityForResult<DynamicAddSkillActivity>(4)
        }

        // The skill row is shown only to a logged-in user whose gameApplyState is YES.
        if(getLoginUserInfo(this)?.gameApplyState == StateBoolean.YES){
            rl_skill.visible()
        }else{
            rl_skill.gone()
        }
        //endregion

        addChooseItem()  //添加 默认添加
    }

    // type , file ; 0 图片文件 , 1 添加 , 2 视频
    private fun addChooseItem() {
        // Appends the add tile to the end; callers rely on it staying the last entry when new
        // images are inserted.
        mImages.add(ImageBean().apply {
            type = 1
            this.url = "res:///2131623959"
        })
        adapter.notifyDataSetChanged()
    }

    /**
     * 选择发布图片 返回结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request codes: 0 image picker, 1 video picker (started through selectVideo), 5 address,
        // 4 skill; cancelled results are ignored.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 0 && data != null){  //发布动态选择图片
                data.getStringArrayListExtra("select_result")?.map {
                    ImageBean().apply {
                        url = "file://$it"
                        filePath = it
                    }
                }?.let {
                    // Inserting at size - 1 keeps the add tile last, e.g. [img, add] plus two
                    // picks gives [img, p1, p2, add].
                    mImages.addAll(mImages.size - 1, it)  //在最后一个之前添加
                }

                // Ten entries means nine images plus the add tile, so the tile is removed to stop
                // further additions.
                if (mImages.size == 10) {  //最后一个添加按钮,删除
                    mImages.removeAt(mImages.size - 1)
                }
                adapter.notifyDataSetChanged()
                mPublishBean.type = DynamicType.ORDINARY  //类型改成普通图片
            }else if(requestCode == 1 && data != null){
                // A video replaces everything, including the add tile; a missing result yields an
                // empty path.
                val videoPath = data.getStringArrayListExtra("select_result")?.get(0) ?: ""
                mImages.clear()
                mImages.add(ImageBean().apply {
                    this.url = "file://$videoPath"
                    this.filePath = videoPath
                    this.type = 2
                })
                adapter.notifyDataSetChanged()
                mPublishBean.type = DynamicType.VIDEO  //类型改成视频
            }else if(requestCode == 5 && data != null){  //选择地址
                // type 1 from the address screen means the user chose to hide the location;
                // otherwise the name and coordinates are stored, with 0.0 when lat or lng is
                // absent.
                if(data.getIntExtra("type",0) == 1){
                    tv_address.text = "不显示位置"
                    mPublishBean.showAddressState = StateBoolean.NO
                }else {
                    val address = data.getStringExtra("name")
                    val storeLat = data.getDoubleExtra("lat", 0.0)
                    val storeLon = data.getDoubleExtra("lng", 0.0)
                    mPublishBean.showAddressState = StateBoolean.YES
                    mPublishBean.storeLat = storeLat
                    mPublishBean.storeLon = storeLon
                    mPublishBean.address = address ?: ""
                    tv_address.text = address
                }
            }else if(requestCode == 4 && data != null){  //选择技能
                val bean = data.getSerializableExtra("data") as GodSkillSettingBean
                tv_skill.text = bean.skillName
                // A skill id of "-1" is sent as an empty string, as is a null id.
                mPublishBean.skillId = if(bean.skillId != "-1") bean.skillId ?: "" else ""
            }
        }
    }

    /**
     * 显示图片/视频选择
     */
    private fun showChooseDialog() {
        // Position 0 opens the image picker, position 1 the video picker, whose result comes back
        // with request code 1.
        PublishDynamicTypeDialog().apply {
            setDialogListener { position, _ ->
                if (position == 0) {
                    goChooseImage()
                } else if (position == 1) {
                    this@PublishDynamicActivity.selectVideo(1)
                }
            }
        }.show(supportFragmentManager, "pdt")
    }

    /**
     * 选择图片界面
     */
    private fun goChooseImage() {
        startActivityForResult<SelectorMediaActivity>(
            0,
            "select_media_mode" to 0,
            "select_count_mode" to 1,
            "default_result" to mImages.filter { it.type == 0 }.map { it.url?.substring(7) ?: "" }
        )
    }

    /**
     * 发布
     */
    private fun publish() {
        val content = et_content.text.toString().trim()
        mPublishBean.content = content  //内容
        // The add tile is excluded, so a post needs trimmed text or at least one real image or
        // video.
        val chooseImages = mImages.filter { it.type != 1 }
        if (content.isEmpty() && chooseImages.isEmpty()) {
            createToast("请输入有效的发布内容!", Toast.LENGTH_SHORT).show()
            return
        }

        // The progress dialog is passed false and stays up until the request finishes.
        showDialog("发布中...", false)

        val flow: Flowable<PublishDynamic>
        // Without media the text goes through the text censor and the post type is forced to
        // ORDINARY; with media the type set when the media was picked is kept.
        if (chooseImages.isEmpty()) {  //普通文本发布
            mPublishBean.type = DynamicType.ORDINARY  //发送类型为普通
            flow = Api.baiDuTextCensor(content)
                .flatMap { Flowable.just(mPublishBean) }
        } else {
            flow = Flowable.just(content)    //文字
                .flatMap { Flowable.just(it.trim()) }          //文字处理空格
                .flatMap {   //资源准备
                    val medias = chooseImages.map { image ->
                        MediaBean(image.filePath ?: "", image.type)
                    }
                    Flowable.just(medias)
                }
                .ioScheduler()
                .concatMap { Flowable.fromIterable(it) }       //逐个处理资源
                .concatMap { media ->
                    if (media.type == 2) {  //为视频
                        // Videos are uploaded directly, and the returned URL is stored on the
                        // MediaBean.
                        FileUpload.uploadVideo(File(media.path)).ioScheduler()
                            .flatMap { url ->
                                media.url = url
                                Flowable.just(media)
                            }
                    } else {  //图片
                        // Each image must pass the image censor before it is uploaded; a failure
                        // in either step ends the whole chain and the post is not sent.
                        Api.baiduImageCensor(this@PublishDynamicActivity, media.path)
                            .flatMap { FileUpload.uploadImage(File(media.path)) }
                            .flatMap { url ->
                                media.url = url
                                Flowable.just(media)
                            }
                    }
                }.toList().toFlowable().flatMap {
                    val fileBos: List<DynamicFile> = it.map { file ->
                        DynamicFile(file.cover, file.url, file.width, file.height)
                    }
                    // Clearing first means a retried publish replaces the files from an earlier
                    // attempt instead of adding to them.
                    mPublishBean.fileBos.clear()
                    mPublishBean.fileBos.addAll(fileBos)
                    Flowable.just(mPublishBean)  //发布内容封装
                }
        }

        flow.flatMap { dynamic ->
            Api.publishDynamic(dynamic).ioScheduler()
        }.defaultScheduler().defaultScheduler().response<Any>(this) {
            // The caller gets RESULT_OK with an empty Intent only after the publish request
            // succeeds.
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }


    override fun onBackPressed() {
        // Leaving while text or media is present asks for confirmation, and only choice 1 actually
        // leaves; an empty draft closes at once.
        if(!et_content.text.isNullOrEmpty() || !mImages.filter { it.type != 1 }.isNullOrEmpty()) {  //非空提示
            showConfirmDialog("是否放弃发布?") { which, _ ->
                if (which == 1) {
                    super.onBackPressed()
                }
            }
        }else{
            super.onBackPressed()
        }
    }
}
