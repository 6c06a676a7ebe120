/*
 * Shows who praised a dynamic passed as the Serializable "data" extra. The title shows its
 * giveNum, and a DynamicPraiseListFragment receives all intent extras as arguments.
 */
package com.gartemex.siyu.ui.main

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.fragment.DynamicPraiseListFragment

class DynamicPraiseAllActivity : TitleActivity() {
    private val dynamicBean by lazy {
        // Throws when the extra is missing or is not a DynamicBean.
        intent.getSerializableExtra("data") as DynamicBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_praise_all)
        setTitle("点赞(${dynamicBean.giveNum})")
        val fragment = DynamicPraiseListFragment()
        fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction()
            .replace(cn.kt.baselib.R.id.container, fragment, "praise")
            .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            .commitAllowingStateLoss()
    }
}
