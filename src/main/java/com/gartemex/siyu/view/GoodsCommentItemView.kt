/*
 * Comment row that shows the reviewer's avatar, nickname, date and text, plus a three-column image
 * grid. Tapping an image opens a full-screen preview that starts at that image. The same mImages
 * list instance is handed to the grid adapter and to the preview. update refills that list in
 * place and then notifies the adapter.
 */
package com.gartemex.siyu.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager

import cc.shinichi.library.ImagePreview

import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.ui.store.adapter.GoodsCommentImageAdapter
import com.gartemex.siyu.ui.store.bean.GoodsComment
import com.gartemex.siyu.util.getDp2px
import com.example.liv_common_renyu.itemdecoratio.GirdItemDecoration
import kotlinx.android.synthetic.main.view_goods_comment_item.view.*

class GoodsCommentItemView @JvmOverloads
constructor(context: Context, attr: AttributeSet?=null, defStyleAttr:Int=0): RelativeLayout(context, attr, defStyleAttr) {


    private val mImages= arrayListOf<String>()
    private val mImageAdapter: GoodsCommentImageAdapter by lazy {
        GoodsCommentImageAdapter(mImages).apply {
            addChildClickViewIds(R.id.imageView)
        }
    }

    init {
        (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_goods_comment_item, this, true)

        rvImages.layoutManager = GridLayoutManager(context, 3)
        rvImages.addItemDecoration(GirdItemDecoration(3, getDp2px(6)))
        rvImages.setHasFixedSize(true)
        rvImages.adapter = mImageAdapter

        // The tapped position is used as the start index into mImages.
        mImageAdapter.setOnItemChildClickListener{adapter,view,position->
            ImagePreview.getInstance().setContext(context).setIndex(position).setImageList(mImages).setEnableClickClose(false)
                .setEnableDragClose(true).setShowDownButton(false).start()
        }

    }


    fun update(comment: GoodsComment) {
        avatar.setImageURI(comment.avatar)
        tvNick.text = comment.nickName
        tvTime.text = comment.createTime?.toTime("yyyy-MM-dd")
        tvContent.text = comment.content
        // Cleared on every call so that a reused view never keeps images from a previous comment.
        mImages.clear()
        if (comment.imgList.isNullOrEmpty()) {
            rvImages.gone()
        } else {
            rvImages.visible()
            // Empty pieces are dropped, so "a.jpg,,b.jpg," yields two images.
            mImages.addAll(comment.imgList.split(",").filter { it.isNotEmpty() })
        }
        mImageAdapter.notifyDataSetChanged()
    }

}
