/*
 * Lists the logged-in user's saved addresses and lets the user add, edit and delete them, or pick
 * one when the screen is opened with "type" 1. The RecyclerActivity base loads the list through
 * request() with paging turned off. Every successful add, edit or delete calls onRefresh, so the
 * list is reloaded from the server instead of being changed locally. In picking mode the chosen
 * address is returned as the "data" extra, either from a tap or, on back, from the entry whose
 * state is YES or else the first entry.
 */
package com.gartemex.siyu.ui.store.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.log
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.base.RecyclerActivity
import com.gartemex.siyu.ui.store.adapter.StoreAddressAdapter
import com.gartemex.siyu.ui.store.bean.AddressBean
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.showConfirmDialog
import com.google.gson.JsonObject
import io.reactivex.Flowable
import okhttp3.ResponseBody
import splitties.toast.toast

/**
 * 地址管理页
 */
class AddressManageActivity : RecyclerActivity<AddressBean>() {

    /**
     * Built over the base class's mDatas list, so reloads by the base show up in this adapter.
     */
    private val addressAdapter: StoreAddressAdapter by lazy {
        StoreAddressAdapter(mDatas)
    }

    //type=1=表示选中的数据
    private val type by lazy {
        intent.getIntExtra("type", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("地址管理")
        tv_right.text = "添加"

        tv_right.setOnClickListener {
            val intent = Intent(this, AddAddressActivity::class.java)
            // "canDefault" is true only when at least one address already exists, so the very
            // first address is added with it false.
            fillIntentArguments(intent, arrayOf("canDefault" to (mDatas.size > 0)))
            startActivityForResult(intent, 0)
        }

        adapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = mDatas[position]
            when (view.id) {
                R.id.tvOption2 -> {
                    val intent = Intent(this, AddAddressActivity::class.java)
                    // Edit mode: the add screen gets type 1 and the whole bean to prefill.
                    fillIntentArguments(intent, arrayOf("type" to 1, "data" to bean))
                    startActivityForResult(intent, 0)
                }
                R.id.tvDelete -> {
                    // Only a dialog answer of index 1 goes on to delete; any other index leaves
                    // the address alone.
                    showConfirmDialog("确定删除该条地址信息么？", "删除") { index, _ ->
                        if (index == 1) {
                            delete(bean)
                        }
                    }
                }
            }
        }

        adapter.setOnItemClickListener { adapter, view, position ->
            val bean = mDatas[position]
            if (type == 1) {
                //选择地址
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("data", bean)
                })
                finish()
            }
        }

        setEmptyView("您还没有添加过地址哦")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK from the add or edit screen reloads the list, whatever the request code; a
        // cancelled edit leaves the list as it is.
        if (RESULT_OK == resultCode) {
            onRefresh()
        }
    }

    override fun request(): Flowable<ResponseBody> {
        // Fetches every address of the logged-in user in one call, which is why enableLoadMore
        // returns false.
        return Api.get().get("user/userAddress/collection/all", mapOf("userId" to loginUser()))
    }

    private fun delete(address: AddressBean) {
        // A non-cancellable dialog is shown while the delete runs; the address is identified in
        // the path by its showId.
        showDialog(canCancel = false)
        Api.get().delete("user/userAddress/${address.showId}")
                .defaultScheduler()
                .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                    override fun onSuccess(data: JsonObject?, msg: String?) {
                        toast("删除成功")
                        onRefresh()
                    }

                    override fun showToast(): Boolean = true
                })
    }

    override fun onBackPressed() {
        log(this, "FragXActivity onBackPressed invoke")

        // Fallback pick. For [A, B(YES)] it is B; for [A, B] with neither YES it is A; for an
        // empty list it is null, which is still put under "data".
        val temp = adapter.mData.firstOrNull { it.state == StateBoolean.YES }
                ?: if (adapter.mData.size > 0) {
                    adapter.mData[0]
                } else null

        if (type == 1) {
            //选择地址
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("data", temp)
            })
            finish()
        }

        super.onBackPressed()
    }

    override fun enableLoadMore(): Boolean = false

    override val adapter: StoreAddressAdapter get() = addressAdapter
}
