/*
 * Adds gaps between the cells of a RecyclerView grid while keeping the content width of every
 * column equal, and adds a top gap to every row after the first. getItemOffsets works out the
 * insets from the parent width, column count and spacing, then picks left and right insets by the
 * item's column. The mNeedLeftSpacing flag carries state from one call to the next, so results
 * depend on items being measured left to right.
 */
package com.example.liv_common_renyu.itemdecoratio

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GirdItemDecoration(
    var mGridColumn: Int,//列数
    var mGridSpacing: Int//指定间距
) : RecyclerView.ItemDecoration() {

    //是否需要设置左间距
    private var mNeedLeftSpacing = false

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        //parent.width-mGridSpacing*(mGridColumn-1)是为了对间距进行有效的瓜分，避免每列宽度出现差异
        //加(mGridColumn-1)获取view总宽度，是因为每个view之间有间距，所以需加上间距
        val sideSpacing = ((parent.width.toFloat() - mGridSpacing.toFloat() * (mGridColumn - 1)) / mGridColumn) //每个item view的宽度
        // Example: width 1000, 3 columns, spacing 30 gives sideSpacing (1000-60)/3 = 313.33 and
        // realSpacing 333-313 = 20, so the columns get left/right insets of 0/20, 10/10 and 20/0,
        // and each loses 20 pixels of width.
        val realSpacing = parent.width / mGridColumn - sideSpacing.toInt()//实际间距值
        val index = parent.getChildAdapterPosition(view)//获取view的位置
        val trueSpacing: Int
        if (index < mGridColumn) {
            //首部 第一行
            outRect.top = 0
        } else {
            outRect.top = mGridSpacing
        }
        //因为view之间是有间距的
        if (index % mGridColumn == 0) {
            // 最左侧一列
            outRect.left = 0
            outRect.right = realSpacing
            mNeedLeftSpacing = true
        } else if ((index + 1) % mGridColumn == 0) {
            //从第0位开始 所以要+1
            // 最右侧一列
            mNeedLeftSpacing = false
            outRect.right = 0
            outRect.left = realSpacing
        } else if (mNeedLeftSpacing) {
            //理论上来说，同一行, 前一个itemView右边间距加上后一个itemView左边的间距 等于 间隔值
            mNeedLeftSpacing = false
            // Reached only right after a first-column item set the flag, so this left inset plus
            // that item's right inset of realSpacing adds up to mGridSpacing.
            outRect.left = mGridSpacing - realSpacing
            trueSpacing = mGridSpacing - realSpacing
            if ((index + 2) % mGridColumn == 0) {
                //从第0位开始 所以要+2
                outRect.right = trueSpacing
            } else {
                //如果不是最后一列 就设置右间隔为 间隔值/2（两个view之间的间距）
                outRect.right = mGridSpacing / 2
            }
        } else {
            // 中间
            if ((index + 2) % mGridColumn == 0) {
                //倒数第二列的左边预留间距，为了让最后一列的右边预留间距足够
                mNeedLeftSpacing = false
                outRect.left = mGridSpacing / 2
                outRect.right = mGridSpacing - realSpacing
            } else {
                mNeedLeftSpacing = false
                outRect.left = mGridSpacing / 2
                outRect.right = mGridSpacing / 2
            }
        }
        outRect.bottom = 0 //底部间距不加
    }


}
