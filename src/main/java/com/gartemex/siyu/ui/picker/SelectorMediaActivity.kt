/*
 * Hosts a SelectorFragment picker, handing it this activity's Intent extras, and gathers the
 * chosen media paths from its callbacks into resultList. goBackResult returns that list under
 * "select_result" with RESULT_OK and then finishes. A single selection, a camera shot in mode 0 or
 * a recorded video ends the activity at once. In mode 1 the confirm button is shown, and it
 * returns every path collected so far. For type 2, a camera click opens VideoRecordActivity with
 * request code 0, and the "data" extra it sends back is added to the list.
 */
package com.gartemex.siyu.ui.picker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.fennebex.picker.SelectorFragment
import java.io.File

class SelectorMediaActivity : BaseActivity(), SelectorFragment.Callback {

    /**
     * Read once on first use; onCameraClick acts only on 2, and the default is 0.
     */
    private val type by lazy {
        intent.getIntExtra("select_media_mode",0)
    }

    /**
     * Mode 1 shows the confirm button for picking several items; mode 0 makes a camera shot return
     * at once.
     */
    private val mode by lazy {
        intent.getIntExtra("select_count_mode",0)
    }


    private val resultList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selector_media)
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvSure).setOnClickListener {
            // Confirming with nothing selected does nothing, so an empty list is never returned
            // from here.
            if (resultList.isNullOrEmpty()) return@setOnClickListener
            goBackResult()
        }

        if (mode==1){
            findViewById<TextView>(R.id.tvSure).visible()
        }else{
            findViewById<TextView>(R.id.tvSure).gone()
        }

        val fragment = SelectorFragment()
        fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction().replace(cn.kt.baselib.R.id.container, fragment, "content")
            .commitAllowingStateLoss();
    }

    /**
     * Only type 2 returns true, after starting the recorder; every other type returns false.
     */
    override fun onCameraClick(): Boolean {
        when(type){
            // video mode: record with our own activity
            2->{
                val intent = Intent(this, VideoRecordActivity::class.java)
                val bundle = getIntent().extras
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                startActivityForResult(intent, 0)
                return true
            }
        }

        return false

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            if (null != data) {
                val path = data.getStringExtra("data")
                // A null path is stored as an empty string, whereas onImageSelected skips null or
                // empty paths.
                resultList.add(path?:"")
                goBackResult()
            }
        }
    }

    override fun onSingleImageSelected(path: String?) {
        resultList.add(path?:"")
       goBackResult()
    }

    override fun onImageSelected(path: String?) {
        // Repeated, null or empty paths are ignored, so this callback adds each path at most once.
        if (resultList.contains(path)){
            return
        }
        if (!path.isNullOrEmpty()) {
            resultList.add(path)
        }
    }

    override fun onImageUnselected(path: String?) {
        if (resultList.contains(path)){
            resultList.remove(path)
        }
    }

    private fun goBackResult(){
        val intent = Intent()
        intent.putStringArrayListExtra("select_result", resultList)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    override fun onCameraShot(imageFile: File?) {
        if (imageFile != null) {
            // notify system the image has changed
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)))
            // In mode 1 the shot is still scanned into the media store but is not added to the
            // results.
            if (mode==0){
                resultList.add(imageFile.absolutePath)
               goBackResult()
            }
        }
    }
}
