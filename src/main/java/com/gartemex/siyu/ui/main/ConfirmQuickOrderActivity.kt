/*
 * Builds a quick-order request from the user's choices and posts it. The skill is picked on a
 * separate screen and comes back through onActivityResult, which loads that skill's grade flag and
 * attribute tags. Dialogs write grade, gender and service time into the shared orderReq. The
 * submit button checks those fields in a fixed order, copies in the count and the selected tag
 * ids, and posts the request. When the server returns order info, the activity opens the next
 * screen with it, reports RESULT_OK and closes.
 */
package com.gartemex.siyu.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.adapter.SkillTagAdapter
import com.gartemex.siyu.ui.main.bean.QuickOrderInfo
import com.gartemex.siyu.ui.main.bean.QuickOrderReq
import com.gartemex.siyu.ui.main.dialog.ChooseGenderDialog
import com.gartemex.siyu.ui.main.dialog.ChooseGodSkillLevelDialog
import com.gartemex.siyu.ui.main.dialog.SelectServiceTimeDialog
import com.gartemex.siyu.ui.mine.bean.AttrValue2
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult
import com.gartemex.siyu.view.CartNumberView
import kotlinx.android.synthetic.main.activity_confirm_quick_order.*
import splitties.toast.createToast

class ConfirmQuickOrderActivity:TitleActivity()
{
	/**
	 * Single request object shared by every listener; its fields are filled in one at a time as
	 * the user chooses.
	 */
	val orderReq: QuickOrderReq by lazy { QuickOrderReq() }

	/**
	 * Backs the tag adapter; resetSkillInfo replaces its contents, and taps toggle isSelected in
	 * place.
	 */
	private val mAttrs = ArrayList<AttrValue2>()
	/**
	 * Mirrors cartNum and starts at 1 to match setMin(1).
	 */
	private var mNum = 1

	private val mAdapter:SkillTagAdapter by lazy { SkillTagAdapter(mAttrs) }

	override fun onCreate(savedInstanceState:Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_confirm_quick_order)
		setTitle("我要下单")
		rvTags.setHasFixedSize(true)
		rvTags.isNestedScrollingEnabled = false
		rvTags.layoutManager = GridLayoutManager(this, 3)


		rvTags.adapter = mAdapter
		cartNum.setMin(1)
		cartNum.setOnNumberChangeListener(object:CartNumberView.OnNumberChangeListener
		{
			override fun onChanged(num:Int, type:Int, view:View)
			{
				mNum = num
			}
		})

		// Each tap flips one tag, so several tags can be selected at once.
		mAdapter.setOnItemClickListener { adapter, _, position ->
			mAttrs[position].isSelected = !mAttrs[position].isSelected
			adapter.notifyItemChanged(position)
		}

		tvSkill.setOnClickListener {
			startActivityForResult<ChooseAllSkillActivity>(0)
		}

		tvSkillLevel.setOnClickListener {
			ChooseGodSkillLevelDialog().apply {
				// Passes the current skillId, which is still empty if no skill has been chosen
				// yet.
				arguments = bundleOf("id" to orderReq.skillId)
			}.let {
				it.setDialogListener { position, data ->
					if (position == 1)
					{
						data?.let { pair ->
							tvSkillLevel.text = pair.first
							orderReq.skillGradeIds = pair.second
						}
					}
				}
				it.show(supportFragmentManager, "grade")
			}
		}

		tvGender.setOnClickListener {
			ChooseGenderDialog().let {
				it.setDialogListener { position, gender ->
					if (position == 1)
					{
						tvGender.text = if (gender == Gender.ALL) gender?.value else "${gender?.value}生"
						orderReq.gender = gender
					}
				}
				it.show(supportFragmentManager, "gender")
			}
		}

		tvTime.setOnClickListener {
			SelectServiceTimeDialog().let {
				it.setDialogListener { position, data ->
					if (position == 0)
					{
						tvTime.text = data?.first
						// -1 marks "no time chosen", which the submit check relies on.
						orderReq.serviceDate = data?.second ?: -1L
					}
				}
				it.show(supportFragmentManager, "time")


			}

		}

		tvSubmit.setOnClickListener {
			// Checks run in order: category, then grade only when hasGrade is set, then gender,
			// then time; the first missing field shows a toast and stops.
			if (orderReq.skillId.isEmpty())
			{
				createToast("请选择品类", Toast.LENGTH_SHORT).show()
				return@setOnClickListener
			} else if (orderReq.hasGrade && orderReq.skillGradeIds.isEmpty())
			{
				createToast("请选择段位", Toast.LENGTH_SHORT).show()
				return@setOnClickListener
			} else if (orderReq.gender == null)
			{
				createToast("请选择性别", Toast.LENGTH_SHORT).show()
				return@setOnClickListener

			} else if (orderReq.serviceDate == -1L)
			{
				createToast("请选择服务时间", Toast.LENGTH_SHORT).show()
				return@setOnClickListener
			}

			orderReq.number= mNum
			orderReq.valueIds = mAttrs.filter {
				it.isSelected
			}
				.map {
					// A null valueId becomes an empty string, so the list keeps one entry per
					// selected tag.
					it.valueId ?: ""
				}
			createOrder()

		}
		// Gender starts as ALL, so the null check on submit only fails if the dialog hands back
		// null.
		tvGender.text = Gender.ALL.value
		orderReq.gender = Gender.ALL
	}

	override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?)
	{
		super.onActivityResult(requestCode, resultCode, data)
		// Request code 0 is the skill chooser started from tvSkill.
		if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null)
		{
			val bean = data.getSerializableExtra("data") as SkillBean
			tvSkill.text = bean.name
			// The skill is reloaded only when the id changes, so picking the same skill again
			// keeps the chosen grade and tags.
			if (bean.showId != orderReq.skillId && !bean.showId.isNullOrEmpty())
			{
				orderReq.skillId = bean.showId
				loadSkillInfo(bean.showId)
			}
		}
		// A cancelled result from any request also cancels and closes this screen.
		if (resultCode == Activity.RESULT_CANCELED)
		{
			setResult(Activity.RESULT_CANCELED)
			finish()
		}
	}

	private fun loadSkillInfo(skillId:String)
	{
		showDialog(canCancel = false)
		Api.get().get("play/arrange/skill/$skillId")
			.defaultScheduler()
			.subscribe(object:RespSubscriber<SkillBean>(this@ConfirmQuickOrderActivity, null)
			{
				override fun onSuccess(data:SkillBean?, extra:String?)
				{
					(data)?.let {
						resetSkillInfo(it)
					}
				}

				override fun showToast():Boolean = true

				override fun onError(code:Int, message:String?)
				{
					super.onError(code, message)
				}
			})
	}

	private fun resetSkillInfo(skill:SkillBean)
	{
		tvSkillLevel.text = ""
		// Restores a fresh request's default grade ids, so grades from the previous skill are not
		// submitted.
		orderReq.skillGradeIds = QuickOrderReq().skillGradeIds
		orderReq.hasGrade = skill.gradeState == StateBoolean.YES
		if (skill.gradeState == StateBoolean.YES)
		{
			llSkillLevel.visible()
		} else
		{
			llSkillLevel.gone()
		}

		// A null dataVo leaves the tag list empty.
		mAttrs.clear()
		skill.dataVo?.let {
			mAttrs.addAll(it)
		}
		mAdapter.notifyDataSetChanged()
	}

	private fun createOrder()
	{
		showDialog()
		Api.get().post("play/arrange", orderReq.toRequestBody())
			.defaultScheduler()
			.subscribe(object:RespSubscriber<QuickOrderInfo?>(this@ConfirmQuickOrderActivity, null)
			{
				override fun onSuccess(data:QuickOrderInfo?, extra:String?)
				{
					// With null data nothing happens and the screen stays open.
					data?.let {
						startActivity<ChooseGodListActivity>("data" to it)
						setResult(RESULT_OK)
						finish()
					}
				}

				override fun showToast():Boolean = true

				override fun onError(code:Int, message:String?)
				{
					super.onError(code, message)
				}
			})
	}
}
