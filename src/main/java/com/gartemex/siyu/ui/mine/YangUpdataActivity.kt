/*
 * Lets a user leave teen mode by submitting a name and an ID number instead of the passcode. Each
 * text field toggles its clear icon as it fills or empties, and that icon state decides whether
 * the submit button is enabled. Submitting passes both trimmed values to
 * YangViewModel.teenVerification, and the result comes back through liveYangData. A response with
 * code 0 turns teen mode off, calls closeAll and starts MainActivity, while a null response, a
 * null code or any other code only shows a failure toast.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.MainActivity
import com.gartemex.siyu.ui.mine.view_model.YangViewModel
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.saveYangMode
import splitties.toast.toast

class YangUpdataActivity : TitleActivity() {
    /**
     * Created on first use; ViewModelProvider(this) ties the ViewModel to this activity, so it
     * survives configuration changes.
     */
    private val yangViewModel: YangViewModel by lazy {
        ViewModelProvider(this).get(YangViewModel::class.java)
    }
    var psw: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activtiy_yang_updata)
        setTitle("申诉重置")
        findViewById<AppCompatEditText>(R.id.name_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The icon's visibility doubles as the "field has text" flag that isBtShow reads,
                // so it must be set before isBtShow runs.
                findViewById<ImageView>(R.id.delete_name_edit).visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE;
                isBtShow()
            }

        })
        findViewById<ImageView>(R.id.delete_name_edit).setOnClickListener {
            // Clearing the text fires afterTextChanged, which hides this icon and disables submit.
            findViewById<AppCompatEditText>(R.id.name_edit)?.setText("")

        }
        findViewById<AppCompatEditText>(R.id.shenfen_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                findViewById<ImageView>(R.id.delete_shenfen_edit).visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE;
                isBtShow()
            }

        })
        findViewById<ImageView>(R.id.delete_shenfen_edit).setOnClickListener {
            // Same path as the name field: clearing hides the ID clear icon and disables submit
            // through afterTextChanged.
            findViewById<AppCompatEditText>(R.id.shenfen_edit)?.setText("")

        }
        findViewById<AppCompatTextView>(R.id.updata_bt).setOnClickListener {
            val userName = findViewById<AppCompatEditText>(R.id.name_edit).text.toString().trim()
            val idCard = findViewById<AppCompatEditText>(R.id.shenfen_edit).text.toString().trim()
            // The arguments go ID number first, then name.
            yangViewModel.teenVerification(idCard, userName)
        }
        // Observed with this activity as lifecycle owner, so results arrive only while it is
        // active and the observer is dropped on destroy.
        yangViewModel.liveYangData.observe(this, Observer {
            if (it != null) {
                val code = it.code
                if (code != null) {
                    if (code == 0) {
                        saveYangMode(false)
                        closeAll()
                        val intent = Intent(this, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        fillIntentArguments(intent, arrayOf<Pair<String, Any?>>())
                        startActivity(intent)
                        toast("验证通过")
                    } else {
                        toast("验证不通过")
                    }

                } else {
                    toast("验证不通过")
                }
            } else {
                toast("验证不通过")
            }
        })
    }

    // The submit button is enabled only while both fields have content
    fun isBtShow() {
        // Reads the icons' visibility rather than the text, so whitespace-only input enables the
        // button even though submit trims it to empty.
        findViewById<AppCompatTextView>(R.id.updata_bt).isEnabled = findViewById<ImageView>(R.id.delete_name_edit).visibility == View.VISIBLE &&
                findViewById<ImageView>(R.id.delete_shenfen_edit).visibility == View.VISIBLE
    }
}
