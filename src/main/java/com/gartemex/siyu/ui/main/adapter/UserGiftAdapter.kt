/*
 * Binds each received gift into a row showing its count, price, name and thumbnail image.
 */
package com.gartemex.siyu.ui.main.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.UserGiftBean
import com.gartemex.siyu.util.setImageUri

class UserGiftAdapter(mData: ArrayList<UserGiftBean>) : BaseAdapter<UserGiftBean>(R.layout.item_user_gift_info, mData) {

    override fun convert(holder: BaseViewHolder, item: UserGiftBean) {
        // A number of 5 shows "x5"; the price is shown as priceQuota's plain toString text.
        holder.setText(R.id.tvGiftNumber, "x" + item.number)
            .setText(R.id.tvGiftPrice, item.priceQuota.toString())
            .setText(R.id.tvGiftName, item.giftName)
            .setImageUri(R.id.ivGiftThumb,item.showImg)

    }

}
