/*
 * A bottom-anchored dialog collects a comment, or a reply to an existing comment, on a post and
 * sends it to "blog/blogInfo/comment" with a PUT request. The argument bundle supplies the post,
 * target user, type, parent comment and nickname. When the view is created, the dialog asks for
 * fine-location permission, starts app-wide location updates if it is granted, and copies each
 * value from the shared location LiveData into mLocation. comment() later attaches that location
 * to the request. The text watcher drives the character counter and the send button, and a click
 * validates the text before calling comment(). A successful non-null response notifies
 * dialogListener with code 1 and closes the dialog.
 */
package com.gartemex.siyu.ui.main.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.LApplication
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.location.model.NimLocation
import com.gartemex.siyu.ui.main.bean.DynamicDetailBean
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.tbruyelle.rxpermissions2.RxPermissions
import splitties.init.appCtx
import splitties.toast.createToast

class DynamicInputCommentDialog : BaseDialogFragment<String>() {
    /**
     * Each argument is read once on first access. A missing bundle or key gives an empty string,
     * which is what the isNotEmpty checks on cid and nick below test for.
     */
    private val id: String by lazy { arguments?.getString("id") ?: "" }
    private val uid: String by lazy { arguments?.getString("uid") ?: "" }
    private val type: String by lazy { arguments?.getString("type") ?: "" }
    private val cid: String by lazy { arguments?.getString("cid") ?: "" }
    private val nick: String by lazy { arguments?.getString("nick") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    /**
     * Makes the window full width and content height, pins it to the bottom edge, and asks for the
     * soft keyboard to be shown so that the focused field can be typed into at once.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_dynamic_input_comment, container, false)
    }

    /**
     * Holds the latest value from LApplication.mLocation. It stays null until that LiveData emits,
     * and then comment() sends no address fields.
     */
    private var mLocation: NimLocation? = null

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The permission result only decides whether location tracking starts. A denial does not
        // block commenting.
        RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe {
                if (it) {
                    LApplication.app.startLocation()
                }
            }.bind(this)
        requireView().findViewById<EditText>(R.id.etContent)?.requestFocus()
        requireView().findViewById<EditText>(R.id.etContent).addTextChangedListener(object:
            TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The counter uses the trimmed length, so "  ab " shows 2/140. The button is enabled
            // on the untrimmed text, so input made only of whitespace enables it, and the click
            // handler's trim check catches that case.
            override fun afterTextChanged(editable: Editable?) {
                requireView().findViewById<TextView>(R.id.tvCount).text = "${
                    editable.toString().trim().length
                }/140"
                requireView().findViewById<TextView>(R.id.tvSend).isEnabled =
                    !(editable == null || editable.isEmpty())
            }

        })
        requireView().findViewById<TextView>(R.id.tvSend).setOnClickListener {
            val content =
                requireView().findViewById<EditText>(R.id.etContent).text.toString().trim()
            if(content.isEmpty()) {
                createToast(context ?: appCtx, "评论不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            comment(content)
        }
        if (nick.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.etContent).hint = "回复${nick}"
        } else {
            requireView().findViewById<EditText>(R.id.etContent).hint = "写评论"
        }
        // Tied to viewLifecycleOwner, so updates stop once the dialog's view is destroyed.
        LApplication.mLocation.observe(viewLifecycleOwner, Observer {
            mLocation = it
        })
    }

    private fun comment(content: String) {
        showPD()
        // parentId is added only when cid is set, which sends the comment as a reply to that
        // comment.
        val hashMap = mutableMapOf<String, Any?>(
            "userId" to loginUser(this@DynamicInputCommentDialog),
            "blogId" to id,
            "targetId" to uid,
            "type" to type,
            "content" to content
        )
        if(cid.isNotEmpty()) {
            hashMap["parentId"] = cid
        }
        // A location counts only with a non-empty POI name and nonzero coordinates. A latitude of
        // exactly 0.0 drops all three location fields.
        if(mLocation != null
            && !mLocation!!.poiName.isNullOrEmpty()
            && mLocation!!.longitude != 0.0
            && mLocation!!.latitude != 0.0
        ) {
            hashMap["address"] = mLocation!!.poiName
            hashMap["storeLat"] = mLocation!!.latitude
            hashMap["storeLon"] = mLocation!!.longitude
        }
        Api.get().put("blog/blogInfo/comment", hashMap.toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<DynamicDetailBean?>(this) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                }

                // A null body leaves the dialog open and fires no callback.
                // dismissAllowingStateLoss lets the dialog close even if the host's state has
                // already been saved.
                override fun onSuccess(bean: DynamicDetailBean?, message: String?) {
                    if (bean != null) {
                        dialogListener?.onClick(1, "")
                        dismissAllowingStateLoss()
                    }
                }
            })
    }
}
