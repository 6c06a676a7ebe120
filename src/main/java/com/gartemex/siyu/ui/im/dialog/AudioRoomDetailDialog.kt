/*
 * A bottom-anchored dialog that shows a room's image, name, type, ID and notice, and offers
 * buttons to collect, report and share the room. Header fields come from the serialized RoomInfo
 * argument. Collection state comes from the activity-scoped RoomDetailViewModel, both through its
 * mRoomDetail LiveData and through collect/cancelCollect callbacks. Every one of these paths goes
 * through refreshCollectState, so the collect button's selected flag decides the action of the
 * next tap. A tap disables that button, and onRequestFinish enables it again.
 */
package com.gartemex.siyu.ui.im.dialog

import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.fragment.BaseDialogFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.net.ReportType
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.model.RoomDetailInfo
import com.gartemex.siyu.ui.im.model.RoomInfo
import com.gartemex.siyu.ui.im.view_model.RoomDetailViewModel
import com.gartemex.siyu.ui.main.ReportActivity
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.getHtmlString
import com.facebook.drawee.view.SimpleDraweeView
import android.content.Intent

class AudioRoomDetailDialog : BaseDialogFragment<String>() {

    /**
     * Null when "data" is missing or is not a RoomInfo; the header views then keep their layout
     * defaults, and the share dialog receives null.
     */
    private val roomInfo by lazy { (arguments?.getSerializable("data") as? RoomInfo) }
    /**
     * Falls back to an empty string when "id" is absent, and is passed to the report screen as is.
     */
    private val roomId by lazy { arguments?.getString("id") ?: "" }

    /**
     * Scoped to the host activity, so the instance is shared with other fragments of that
     * activity; activity!! throws if it is first accessed while detached.
     */
    internal val mViewModel by lazy {
        ViewModelProvider(activity!!).get(RoomDetailViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The height is 462 dp converted to pixels, so density 2.0 gives 924 px; without a context
        // it falls back to wrap content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            if (context != null) (462 * context!!.resources.displayMetrics.density).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_audio_room_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets a long notice scroll inside the fixed-height dialog.
        requireView().findViewById<TextView>(R.id.tvContent)
            .movementMethod = ScrollingMovementMethod.getInstance()
        roomInfo?.let {
            requireView().findViewById<SimpleDraweeView>(R.id.svImage).setImageURI(it.listImgUrl)
            requireView().findViewById<TextView>(R.id.tvName).text = it.name
            requireView().findViewById<TextView>(R.id.tvType).text = it.type?.value
            requireView().findViewById<TextView>(R.id.tvID).text = "ID:${it.showId}"
            requireView().findViewById<TextView>(R.id.tvContent).text =
                Html.fromHtml(getHtmlString(it.noticeContent))
        }
        // Only a non-null collectionState updates the button; a null detail leaves the label as it
        // was.
        mViewModel.mRoomDetail.observe(viewLifecycleOwner, Observer<RoomDetailInfo?> {
            it?.collectionState?.let { state ->
                refreshCollectState(state)
            }
        })
        requireView().findViewById<TextView>(R.id.tvCollectRoom).setOnClickListener {
            // Blocks repeated taps while a request is in flight; onRequestFinish re-enables the
            // button.
            requireView().findViewById<TextView>(R.id.tvCollectRoom).isEnabled = false
            // The selected flag is set only by refreshCollectState and is true when the room is
            // collected, so a tap then cancels.
            if (it.isSelected) {
                mViewModel.cancelCollect(this) { state ->
                    refreshCollectState(state)
                }
            } else {
                mViewModel.collect(this) { state ->
                    refreshCollectState(state)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tvReportRoom).setOnClickListener {
            val pairs = arrayOf(
                "id" to roomId,
                "type" to ReportType.FM,
                "name" to (roomInfo?.name ?: "")
            )
            val intent = Intent(context, ReportActivity::class.java)
            fillIntentArguments(intent, pairs)
            startActivityForResult(intent, 0)
        }
        requireView().findViewById<TextView>(R.id.tvShareRoom).setOnClickListener {
            // Shown through childFragmentManager, so the share dialog belongs to this dialog's
            // fragment manager.
            AudioRoomShareDialog().also {
                it.arguments = bundleOf("data" to roomInfo)
            }.show(childFragmentManager, "share")
        }
    }

    /**
     * StateBoolean.YES selects the button and shows the cancel label; any other state deselects it
     * and shows the collect label.
     */
    internal fun refreshCollectState(state: StateBoolean) {
        if (state == StateBoolean.YES) {
            requireView().findViewById<TextView>(R.id.tvCollectRoom).text = "取消收藏"
        } else {
            requireView().findViewById<TextView>(R.id.tvCollectRoom).text = "收藏房间"
        }
        requireView().findViewById<TextView>(R.id.tvCollectRoom).isSelected =
            state == StateBoolean.YES
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Undoes the disabling done in the collect click handler.
        if (!requireView().findViewById<TextView>(R.id.tvCollectRoom).isEnabled) {
            requireView().findViewById<TextView>(R.id.tvCollectRoom).isEnabled = true
        }
    }
}
