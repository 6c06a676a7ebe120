/*
 * Shows the rewards given to a dynamic passed as the Serializable "data" extra. The title shows
 * its giveRewardNum, and a DynamicRewardListFragment receives all intent extras as arguments.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.fragment.DynamicRewardListFragment

class DynamicRewardAllActivity : TitleActivity() {
    private val dynamicBean by lazy {
        // Throws when the extra is missing or is not a DynamicBean.
        intent.getSerializableExtra("data") as DynamicBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_reward_all)
        setTitle("打赏(${dynamicBean.giveRewardNum})")
        val fragment = DynamicRewardListFragment()
        fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction()
            .replace(cn.kt.baselib.R.id.container, fragment, "reward")
            .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            .commitAllowingStateLoss()
    }
}
