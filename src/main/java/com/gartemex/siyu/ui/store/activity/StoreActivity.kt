/*
 * Hosts the store screen: a title bar whose right button opens the user center, and one
 * StoreFragment placed in the frame layout under the tag "content". The fragment's lifecycle is
 * capped at RESUMED.
 */
package com.gartemex.siyu.ui.store.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.store.fragment.StoreFragment
import com.gartemex.siyu.util.fillIntentArguments

/**
 * 商城
 */
class StoreActivity : TitleActivity() {

    /**
     * One fragment instance is kept for the life of the activity.
     */
    val storefragment by lazy { StoreFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_layout)
        setTitle("商城")
        tv_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_store_user_info, 0)

        tv_right.setOnClickListener {
            val intent = Intent(this, StoreUserCenterActivity::class.java)
            fillIntentArguments(intent, arrayOf())
            startActivity(intent)
        }
        // replace leaves only this fragment in the container. commitAllowingStateLoss lets the
        // commit go through even after state has been saved, at the cost of possibly losing it on
        // restore.
        supportFragmentManager.beginTransaction()
                .replace(R.id.framelayout, storefragment, "content")
                .setMaxLifecycle(storefragment, Lifecycle.State.RESUMED)
                .commitAllowingStateLoss()

    }
}
