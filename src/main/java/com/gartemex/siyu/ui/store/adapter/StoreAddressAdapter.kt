/*
 * Fills one row per AddressBean with name, phone, and area joined directly to address. It hides
 * the default marker unless state is StateBoolean.YES.
 */
package com.gartemex.siyu.ui.store.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.store.bean.AddressBean

/**
 * @description: 商品地址
 */
class StoreAddressAdapter(mData: ArrayList<AddressBean>) : BaseAdapter<AddressBean>(R.layout.item_list_store_address, mData) {
    init {
        // Registers tvOption2 and tvDelete as child click views, so taps on them go to the
        // adapter's child click listener rather than the row click.
        addChildClickViewIds(R.id.tvOption2, R.id.tvDelete)
    }

    override fun convert(holder: BaseViewHolder, item: AddressBean) {
        holder.setText(R.id.tvName, item.takeName)
            .setText(R.id.tvPhone, item.phone)
            .setText(R.id.tvAddressDetail, item.area + item.address)
            .setGone(R.id.ivDefault, item.state != StateBoolean.YES)
    }

}
