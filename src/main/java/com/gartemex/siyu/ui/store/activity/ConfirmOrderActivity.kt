/*
 * Lets the user confirm an exchange of one store item for points, choose a quantity and a delivery
 * address, and submit the order. ConfirmOrderActivity reads the item from its intent, draws it and
 * keeps the points total in step with the quantity. It then asks the server for the user's default
 * address. DefaultAddressSubscriber stores that reply in mAddress and redraws the address block,
 * and AddressManageActivity results replace it the same way. Submitting needs mAddress to be set,
 * and SubmitSubscriber opens the order detail screen once the server returns the created order.
 */
package com.gartemex.siyu.ui.store.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.store.bean.AddressBean
import com.gartemex.siyu.ui.store.bean.StoreGoodsBean
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.gartemex.siyu.view.CartNumberView
import kotlinx.android.synthetic.main.activity_confirm_order.*
import splitties.toast.toast

class ConfirmOrderActivity : TitleActivity() {
    /**
     * The launching intent must carry a StoreGoodsBean under "data"; the cast runs on first
     * access, inside refreshGoodsUI during onCreate.
     */
    private val mGoods by lazy { intent.getSerializableExtra("data") as StoreGoodsBean }
    /**
     * Set both by the default-address reply and by the address picker; whichever arrives last
     * wins, and null means no address yet.
     */
    var mAddress: AddressBean? = null
    /**
     * Only 1 selects targetId as the goods id in submit; any other value, including the default 0,
     * selects showId.
     */
    private val type by lazy { intent.getIntExtra("type", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_order)

        title = "确认订单"

        // Converts dp to pixels and truncates, e.g. density 2.75 gives 2 px here and 13 px for the
        // bottom bar (5 × 2.75 = 13.75).
        ViewCompat.setElevation(titleLayout, (1 * resources.displayMetrics.density).toInt().toFloat())
        ViewCompat.setElevation(rlBottom, (5 * resources.displayMetrics.density).toInt().toFloat())
        numberView.setMin(1)

        tvAddAddress.setOnClickListener {
            val intent = Intent(this, AddressManageActivity::class.java)
            fillIntentArguments(intent, arrayOf("type" to 1))
            startActivityForResult(intent, 1)
        }

        rlAddressInfo.setOnClickListener {
            val intent = Intent(this, AddressManageActivity::class.java)
            fillIntentArguments(intent, arrayOf("type" to 1))
            startActivityForResult(intent, 1)
        }

        numberView.setOnNumberChangeListener(object : CartNumberView.OnNumberChangeListener {
            override fun onChanged(num: Int, change: Int, view: View) {
                refreshTotal()
            }
        })

        tvSubmit.setOnClickListener {
            submit()
        }

        refreshGoodsUI()
        showDialog()
        getDefaultAddress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any OK result carrying data is treated as a picked
        // address; a non-AddressBean extra becomes null and shows the add-address prompt again.
        if (resultCode == Activity.RESULT_OK && data != null) {
            mAddress = data.getSerializableExtra("data") as? AddressBean
            refreshAddressUI(mAddress)
        }
    }

    private fun refreshGoodsUI() {
        imageView.setImageURI(mGoods.goodsImg)
        tvGoodsName.text = mGoods.name
        tvIntegral.text = mGoods.priceIntegral.format() + "积分"
        refreshTotal()
    }

    private fun refreshTotal() {
        // A missing price counts as 0; e.g. 12.5 points × 3 items = 37.5.
        val result = (mGoods.priceIntegral ?: 0.0) * numberView.getNumber()
        val resultStr = result.format()
        tvTotal.text = "$resultStr" + "积分"
        tvBottomTotal.text = resultStr
    }

    private fun getDefaultAddress() {
        Api.get().get("user/userAddress/default/${loginUser()}")
            .defaultScheduler()
            .subscribe(DefaultAddressSubscriber(false, this, null, this))
    }

    fun refreshAddressUI(data: AddressBean?) {
        // Null shows only the add-address prompt; otherwise only the filled address row is shown.
        if (data == null) {
            tvAddAddress.visible()
            rlAddressInfo.gone()
        } else {
            tvAddAddress.gone()
            rlAddressInfo.visible()

            tvName.text = data.takeName
            tvPhone.text = data.phone
            tvAddress.text = data.area + data.address
        }
    }

    private fun submit() {
        // Without an address the order is not sent.
        if (mAddress == null) {
            toast("请添加收货地址")
            return
        }
        showDialog("正在生成订单...", false)
        val num = numberView.getNumber()
        // goodsId falls back to an empty string when the chosen field is null.
        val id: String?
        if (type == 1) {
            id = mGoods.targetId
        } else {
            id = mGoods.showId
        }
        // takeName, phone, area and address must all be non-null here, or the !! operators throw
        // before the request is made; the address sent joins area and address just as the screen
        // shows it.
        Api.get().post("user/goodsOrder/add", mapOf(
                "userId" to loginUser(),
                "takeName" to mAddress!!.takeName!!,
                "phone" to mAddress!!.phone!!,
                "address" to mAddress!!.area!! + mAddress!!.address!!,
                "goodsId" to (id ?: ""),
                "buyNumber" to num
        ).toRequestBody())
                .defaultScheduler()
                .subscribe(SubmitSubscriber(true, this, null, this))
    }
}
