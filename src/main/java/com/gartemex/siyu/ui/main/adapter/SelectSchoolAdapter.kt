/*
 * Supplies views for an indexed school list: title holders show index headings and content holders
 * show one school name each. Both holders are the shared ViewHolder type over inflated layouts,
 * and each bind method casts back to it, so holders must come from these create methods.
 */
package com.gartemex.siyu.ui.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.adapter.util.ViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.db.entity.School
import me.yokeyword.indexablerv.IndexableAdapter

class SelectSchoolAdapter(val context: Context) :
    IndexableAdapter<School>() {
    override fun onCreateTitleViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it yet.
        val view = LayoutInflater.from(context).inflate(R.layout.item_title_list_school, parent, false)
        return ViewHolder(view)
    }

    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder?, indexTitle: String?) {
        (holder as ViewHolder).setText(R.id.tv_title, indexTitle)
    }

    override fun onCreateContentViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_list_school, parent, false)
        return ViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder?, entity: School?) {
        (holder as ViewHolder)
            .setText(R.id.tvName, entity?.name.toString())
    }

}
