/*
 * Binds reward records into rows showing the rewarding user's avatar and nickname from userInfoVo,
 * a count text and the gift image.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.main.bean.RewardBean
import com.gartemex.siyu.util.setImageUri

class DynamicRewardUserAdapter(
    mData: ArrayList<RewardBean>
) : BaseAdapter<RewardBean>(R.layout.item_reward_user, mData) {
    override fun convert(holder: BaseViewHolder, item: RewardBean) {
        // The description wraps the number between "打赏了" and "个礼物", e.g. number 3 gives "打赏了3个礼物".
        holder.setImageUri(R.id.ivHeader, item.userInfoVo?.avatar)
            .setText(R.id.tvName, item.userInfoVo?.nickName)
            .setText(R.id.tvGiftDesc, "打赏了" + item.number + "个礼物")
            .setImageUri(R.id.giftImg, item.showImg)
    }
}
