/*
 * Runs a report screen with a single-choice list of reasons, a grid of attached images that ends
 * in an "add picture" placeholder, a free-text description and, for user reports only, a block
 * toggle. Tapping the placeholder opens SelectorMediaActivity with request code 0.
 * onActivityResult inserts the returned paths before the placeholder and drops the placeholder
 * once the grid holds max images. Submitting checks the inputs, then either posts the report map
 * at once or first uploads each image and adds the URLs. Both adapters show mImages and mReasons
 * in place, so every change to a list is followed by a notify call.
 */
package com.gartemex.siyu.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.appendSpan
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.FileUpload
import java.io.File
import com.gartemex.siyu.net.ReportType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.ImageBean
import com.gartemex.siyu.ui.main.bean.ReportReason
import com.gartemex.siyu.ui.picker.SelectorMediaActivity
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.setSelected
import com.gartemex.siyu.util.startActivityForResult
import com.gartemex.siyu.util.toRequestBody

import com.google.gson.JsonElement

import io.reactivex.Flowable

import kotlinx.android.synthetic.main.activity_report.*

import splitties.toast.toast

class ReportActivity : TitleActivity() {

	/**
	 * The caller must put a ReportType under "type", because the non-null cast fails on a missing
	 * or different extra.
	 */
	private val type: ReportType by lazy { intent.getSerializableExtra("type") as ReportType }
	private val id: String? by lazy { intent.getStringExtra("id") }

	/**
	 * Caps the attached images; with a placeholder still present the list reaches max + 1, for
	 * example 4 images plus the placeholder makes 5.
	 */
	private val max = 4

	/**
	 * Holds the picked images followed by at most one type 1 placeholder, which is kept as the
	 * last element.
	 */
	private val mImages = arrayListOf<ImageBean>()
	private val mReasons = arrayListOf<ReportReason>()

	private val mImageAdapter by lazy {
		object : BaseAdapter<ImageBean>(R.layout.item_grid_report_image, mImages) {

			init {
				// Registers the close button so the child click listener below receives its taps.
				addChildClickViewIds(R.id.ivClose)
			}

			override fun convert(holder: BaseViewHolder, item: ImageBean) {
				holder.setImageUri(R.id.imageView, item.url)

				// type 1 is the "add picture" placeholder, which has no close button
				val v = holder.getView<View>(R.id.ivClose)
				if (item.type == 1) {
					v.gone()
				} else {
					v.visible()
				}
			}
		}
	}

	private val mReasonAdapter by lazy {
		object : BaseAdapter<ReportReason>(R.layout.item_list_report_reason, mReasons) {
			override fun convert(holder: BaseViewHolder, item: ReportReason) {
				holder.setText(R.id.tvContent, item.value).setSelected(R.id.tvContent, item.isSelected)
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_report)

		setTitle("举报")

		rvReasons.setHasFixedSize(true)
		rvReasons.isNestedScrollingEnabled = false
		rvReasons.layoutManager = LinearLayoutManager(this)
		rvReasons.adapter = mReasonAdapter

		// Keeps exactly one reason selected: a tap on the selected reason does nothing, and any
		// other tap clears the old selection before marking the new one.
		mReasonAdapter.setOnItemClickListener { _, _, position ->
			val reason = mReasons[position]
			if (reason.isSelected) {
				return@setOnItemClickListener
			}
			mReasons.filter { it.isSelected }.forEach { it.isSelected = false }
			reason.isSelected = true
			mReasonAdapter.notifyDataSetChanged()
		}

		rvImages.setHasFixedSize(true)
		rvImages.isNestedScrollingEnabled = false
		rvImages.layoutManager = GridLayoutManager(this, 4)
		rvImages.adapter = mImageAdapter

		mImageAdapter.setOnItemClickListener { _, _, position ->
			val bean = mImages[position]
			if (bean.type == 1) {
				goChooseImage()
			}
		}
		// If the grid was full and had no placeholder, removing an image adds the placeholder back
		// at the end; addChooseItem then does the notify. Example: 4 images, one removed, leaves 3
		// with no type 1 item, so a placeholder is appended.
		mImageAdapter.setOnItemChildClickListener { adapter, view, position ->
			val bean = mImages[position]
			when (view.id) {
				R.id.ivClose -> {
					mImages.remove(bean)
					val i = mImages.count { it.type == 1 }
					if (i <= 0) {
						addChooseItem()
					} else {
						adapter.notifyDataSetChanged()
					}
				}
			}
		}

		tvBlack.setOnClickListener {
			// The toggled state is read back as blockState in submit.
			it.isSelected = !it.isSelected
		}
		tvSubmit.setOnClickListener { submit() }

		if (type == ReportType.USER) {
			tvBlack.visible()
		} else {
			tvBlack.gone()
		}

		getReasons()
		// The placeholder must exist before any picker result arrives, because onActivityResult
		// inserts at mImages.size - 1.
		addChooseItem()

		if (type == ReportType.FM) {
			val name = intent.getStringExtra("name") ?: ""

			// For FM reports the passed name is shown in the accent colour inside the tip.
			tvTip.text = "举报".appendSpan(name) {
				it.color(this@ReportActivity, R.color.colorAccent)
			}
					.append("的原因:")
		}
	}

	private fun getReasons() {
		mReasons.add(ReportReason("政治"))
		mReasons.add(ReportReason("色情"))
		mReasons.add(ReportReason("诈骗"))
		mReasons.add(ReportReason("侵权"))
		mReasons.add(ReportReason("私自定价"))
		mReasons.add(ReportReason("现金交易"))
		mReasons.add(ReportReason("侮辱诋毁"))
		mReasons.add(ReportReason("广告拉人"))
		mReasons.add(ReportReason("使用、宣传外挂"))
		mReasons.add(ReportReason("扰乱平台秩序"))
		// type = 1 marks the reason for which submit requires a written description.
		mReasons.add(ReportReason("其他原因", type = 1))
		mReasonAdapter.notifyDataSetChanged()
	}

	private fun addChooseItem() {
		val bean = ImageBean()
		bean.type = 1
		// Points at the drawable by resource id so setImageUri can load it like any other URI.
		bean.url = "res:///${R.drawable.ic_add_picture}"
		mImages.add(bean)
		mImageAdapter.notifyDataSetChanged()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		if (resultCode != Activity.RESULT_OK || data == null) {
			return
		}

		if (requestCode == 0) {
			val selected = data.getStringArrayListExtra("select_result")
			// The picker is only opened from the placeholder, so the last element is the
			// placeholder when the result is inserted.
			if (selected != null) {
				val list = selected.map {
					val bean = ImageBean()
					bean.url = "file://$it"
					bean.filePath = it
					bean
				}

				// insert before the trailing "add picture" item
				mImages.addAll(mImages.size - 1, list)
			}

			// Example: 3 images plus the placeholder, with 1 more picked, gives 5 = max + 1, so
			// the trailing placeholder is removed. The check is for equality only.
			if (mImages.size == max + 1) {
				mImages.removeAt(mImages.size - 1)
			}

			mImageAdapter.notifyDataSetChanged()
		}
	}

	private fun goChooseImage() {
		// Passes the current paths as default_result so the picker opens with them already chosen.
		val list = mImages.filter { it.type == 0 }
				.map { it.filePath ?: "" }

		startActivityForResult<SelectorMediaActivity>(0,
				"select_media_mode" to 0,
				"select_count_mode" to 1,
				"max_select_count" to max,
				"default_result" to list)
	}

	private fun submit() {
		val reason = mReasons.firstOrNull { it.isSelected }
		if (reason == null) {
			toast("请选择举报原因")
			return
		}

		val s = etContent.text.toString().trim()

		// A description is optional except for the type 1 reason.
		if (s.isEmpty() && reason.type == 1) {
			toast("请描述举报原因")
			return
		}

		// targetId comes from the optional "id" extra and may be null.
		val map = mutableMapOf<String, Any?>(
				"userId" to loginUser(),
				"type" to type.name,
				"targetId" to id,
				"content" to reason.value,
				"describe" to s
		)
		if (type == ReportType.USER) {
			map["blockState"] = if (tvBlack.isSelected) StateBoolean.YES.name else StateBoolean.NO.name
		}

		// The dialog cannot be cancelled while the request runs.
		showDialog(canCancel = false)

		val list = mImages.filter { it.type != 1 }
		// Without images the report is posted directly. Otherwise concatMap uploads the files one
		// at a time, in list order. toList gathers the URLs in that same order, and they are
		// joined with commas into "images" before the single post.
		val flow = if (list.isEmpty()) {
			Api.get().post("user/userReport", map.toRequestBody())
		} else {
			// upload the images one after another, then send the report with their urls
			Flowable.fromIterable(list)
					.concatMap { FileUpload.uploadImage(File(it.filePath ?: "")) }
					.toList()
					.toFlowable()
					.flatMap { urls ->
						map["images"] = urls.joinToString(",")
						Api.get().post("user/userReport", map.toRequestBody())
					}
		}

		flow.defaultScheduler()
				.subscribe(object : RespSubscriber<JsonElement>(this, null) {
					override fun onSuccess(t: JsonElement, msg: String?) {
						toast("举报成功")
						// The screen closes only after the server reports success.
						finish()
					}

					override fun showToast(): Boolean = true
				})
	}
}
