/*
 * Collects a text evaluation and up to max images for a store order, then submits it. mImages is
 * shared with the adapter and holds the picked images followed by at most one trailing type 1
 * placeholder, which opens the media picker when tapped. Picker results are inserted before the
 * placeholder, and the placeholder is dropped when the list is full and restored after a removal.
 * Submitting compresses and uploads each image in order, then posts the evaluation with the joined
 * upload results. On success it broadcasts a refresh action, sets RESULT_OK and finishes.
 */
package com.gartemex.siyu.ui.store.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.BitmapUtils
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.ioScheduler

import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.FileUpload
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.ImageBean
import com.gartemex.siyu.ui.picker.SelectorMediaActivity
import com.gartemex.siyu.ui.store.bean.StoreOrder
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.getCharLength
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.sendLocalBroadcast
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonObject

import io.reactivex.Flowable

import kotlinx.android.synthetic.main.activity_store_evaluate.*

import splitties.toast.createToast

class StoreEvaluateActivity : TitleActivity() {
    /**
     * Caps picked images; the list therefore peaks at max images plus the placeholder, i.e. 4
     * entries.
     */
    private val max = 3

    /**
     * The cast throws if the "data" extra is missing or is not a StoreOrder.
     */
    private val mOrder: StoreOrder by lazy {
        intent.getSerializableExtra("data") as StoreOrder
    }

    /**
     * This same list instance backs the adapter, so every change must be followed by a notify call
     * for the strip to update.
     */
    val mImages: ArrayList<ImageBean> = arrayListOf()

    private val mAdapter: EvaluateImageAdapter by lazy {
        EvaluateImageAdapter(R.layout.item_evaluate_store_order_image, mImages)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_store_evaluate)
        setTitle("评价")
        tv_right.text = "提交"
        tv_right.setOnClickListener {
            submit()
        }

        rvImages.setHasFixedSize(true)
        rvImages.isNestedScrollingEnabled = false
        rvImages.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvImages.adapter = mAdapter

        // Only the placeholder reacts to a plain tap; tapping a picked image does nothing.
        mAdapter.setOnItemClickListener { _, _, position ->
            val bean = mImages[position]
            if (bean.type == 1) {
                goChooseImage()
            }
        }

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = mImages[position]
            when (view.id) {
                R.id.imgViewRemove -> {
                    mImages.remove(bean)
                    // A placeholder is missing only when the list was full: removing one of 3
                    // images leaves 2 with none, so addChooseItem re-adds it and notifies.
                    // Otherwise a plain notify is enough.
                    val count = mImages.count { it.type == 1 }
                    if (count <= 0) {
                        addChooseItem()
                    } else {
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val count = s?.getCharLength() ?: 0
                tvCount.text = "$count/100"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Runs last in onCreate so the strip starts with only the placeholder.
        refreshGoodInfo()
        addChooseItem()
    }

    // Appends the "add image" placeholder item (type 1) to the end of the list
    private fun addChooseItem() {
        val bean = ImageBean()
        bean.type = 1
        bean.url = "res:///2131623959"
        mImages.add(bean)
        mAdapter.notifyDataSetChanged()
    }

    private fun goChooseImage() {
        // The paths of the images already picked are passed as default_result, with max as the
        // selection limit. A null filePath becomes an empty string.
        val list = mImages.filter {
            it.type == 0
        }.map {
            it.filePath ?: ""
        }
        val intent = Intent(this, SelectorMediaActivity::class.java)
        intent.fillIntentArguments(arrayOf(
                "select_media_mode" to 0,
                "select_count_mode" to 1,
                "max_select_count" to max,
                "default_result" to list))
        startActivityForResult(intent, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null) {
            val list = data.getStringArrayListExtra("select_result")
            list?.apply {
                val newList = map {
                    val bean = ImageBean()
                    bean.url = "file://$it"
                    bean.filePath = it
                    bean
                }
                // Inserting at size - 1 places the new images before the trailing placeholder. For
                // example, [P] plus two paths gives [a, b, P]. This relies on the placeholder
                // being last, which holds because the picker is opened only by tapping it.
                mImages.addAll(mImages.size - 1, newList)
            }

            // Drop the placeholder once the maximum number of images is reached
            if (mImages.size == max + 1) {
                mImages.removeAt(mImages.size - 1)
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun refreshGoodInfo() {
        image.setImageURI(mOrder.goodsImg)
        tvName.text = mOrder.goodsName
    }

    private fun submit() {
        val content = etContent.text.toString().trim()
        // Text is required after trimming; images are optional.
        if (content.isEmpty()) {
            createToast("评论内容不能为空！").show()
            return
        }

        showDialog(canCancel = false)
        // Leaves only picked images, all of which have filePath set in onActivityResult, which the
        // !! below depends on.
        val list = mImages.filter {
            it.type != 1
        }
        val map = mutableMapOf<String, Any?>(
                "userId" to loginUser(),
                "orderId" to (mOrder.id ?: ""),
                "goodsId" to (mOrder.goodsId ?: ""),
                "content" to content)
        // With no images, the evaluation is posted directly. Otherwise concatMap uploads one image
        // at a time in list order, so the collected results follow the display order. toList waits
        // for every upload, and any failure ends the chain before the evaluate post.
        val flow = if (list.isEmpty()) {
            Api.get().post("user/goodsOrder/evaluate",
                    map.toRequestBody())
        } else {
            Flowable.fromIterable(list).ioScheduler()
                    .concatMap {
                        val file = BitmapUtils.compressImageFile(it.filePath!!)
                        FileUpload.uploadImage(file).ioScheduler()
                                .flatMap {
                                    Flowable.just(it)
                                }
                    }.toList().toFlowable()
                    .flatMap {
                        // The upload results are joined with commas under imgList; two uploads r1
                        // and r2 give "r1,r2".
                        map["imgList"] = it.joinToString(",")
                        Api.get().post("user/goodsOrder/evaluate",
                                map.toRequestBody())
                    }
        }
        flow.defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this, null) {
            override fun showToast(): Boolean = true

            override fun onSuccess(data: JsonObject?, msg: String?) {
                createToast("评价成功!").show()
                // The broadcast and RESULT_OK both tell other screens that this order's evaluation
                // state changed.
                sendLocalBroadcast("com.gartemex.siyu.action.refresh_store_order")
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(errorCode: Int, message: String?) {
                super.onError(errorCode, message)
            }
        })
    }
}
