/*
 * Sets up a fixed-size vertical RecyclerView whose GuildAdapter is built lazily over the mDatas
 * list.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.activity.TitleActivity

import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.adapter.GuildAdapter
import com.gartemex.siyu.ui.mine.bean.GuildBean

import kotlinx.android.synthetic.main.activity_search_guild.*

/**
 * 加入公会
 */
class SearchGuildActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_guild)
        setTitle("加入公会")
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
    }

    // This property is declared below onCreate, but it is still set when the object is
    // constructed, so the lazy adapter always receives this list.
    private val mDatas = ArrayList<GuildBean>()
    private val mAdapter: GuildAdapter by lazy {
        GuildAdapter(mDatas)
    }
}
