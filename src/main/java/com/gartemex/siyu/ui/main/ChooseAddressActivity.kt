/*
 * Lets the user pick a place and returns it to the caller through the activity result. Once
 * location permission is granted the app-wide location is started. Each location update from
 * LApplication.mLocation triggers an AMap search for nearby places. Typing in the search box
 * instead runs a keyword search, debounced and scoped to the last known city. Both searches share
 * search(), which holds the running request in mDisposable so a newer search cancels the older
 * one. The results refill mPois, which the adapter displays and the item click reads back.
 */
package com.gartemex.siyu.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.ioScheduler
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.LApplication
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.location.model.NimLocation
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import splitties.toast.toast

class ChooseAddressActivity : TitleActivity() {

    private var mLocation: NimLocation? = null
    /**
     * The adapter is built on this same list, so search() refills it in place and then calls
     * notifyDataSetChanged.
     */
    val mPois = arrayListOf<PoiItem>()
    private var mDisposable: Disposable? = null
    private val mAdapter by lazy {
        object : BaseQuickAdapter<PoiItem, BaseViewHolder>(
            R.layout.item_list_choose_address_content,
            mPois
        ) {
            override fun convert(helper: BaseViewHolder, item: PoiItem) {
                helper.setText(R.id.tvAddress, item.title)
                    .setText(R.id.tvDetail, item.snippet)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_address)

        setTitle("选择位置")

        findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // Returns name, lat and lng extras. Every row has a latLonPoint because search() filters
        // out the rest.
        mAdapter.setOnItemClickListener { _, _, position ->
            val poi = mPois[position]
            val intent = Intent()
            intent.putExtra("name", poi.title)
            intent.putExtra("lat", poi.latLonPoint.latitude)
            intent.putExtra("lng", poi.latLonPoint.longitude)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // skipInitialValue stops a search from running on open. Clearing the box falls back to the
        // nearby search, but only once a location is known.
        findViewById<EditText>(R.id.etSearch).afterTextChangeEvents()
            .skipInitialValue()
            .debounce(400, TimeUnit.MILLISECONDS)
            .defaultScheduler()
            .subscribe {
                if (it?.editable.isNullOrEmpty()) {
                    mLocation?.let { it1 -> getNearbyAddress(it1) }
                } else {
                    getByKeyWord(it?.editable.toString().trim())
                }
            }
            .bind(this)

        // The no-address result carries only type = 1, with no name or coordinates.
        findViewById<TextView>(R.id.tvNoAddress).setOnClickListener {
            val intent = Intent()
            intent.putExtra("type", 1)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // A granted permission only starts location. The coordinates arrive later through the
        // mLocation observer below.
        RxPermissions(this)
            .request(Manifest.permission.ACCESS_COARSE_LOCATION)
            .subscribe {
                if (it){
                    LApplication.getApp().startLocation()
                } else{
                    toast("没有定位权限，请先授权！")
                }
            }
            .bind(this)



        // Every update also replaces mLocation, which keyword searches use for their city code.
        LApplication.mLocation.observe(this, Observer {
            mLocation = it
            if (it != null) {
                getNearbyAddress(it)
            }
        })
    }

    /**
     * 获取附近地址
     */
    private fun getNearbyAddress(location: NimLocation) {
        // The keyword and type are empty, so the search is limited by city code and a 3000 radius
        // around the point. It asks for the first page of 20 results.
        val query = PoiSearch.Query("", "", location.cityCode)
        query.pageSize = 20
        query.pageNum = 1
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable?.dispose()
        }
        val poiSearch = PoiSearch(applicationContext, query)
        poiSearch.bound = PoiSearch.SearchBound(
            LatLonPoint(location.latitude, location.longitude), 3000
        )
        search(poiSearch)
    }

    @SuppressLint("CheckResult")
    private fun search(poiSearch: PoiSearch) {
        // searchPOI blocks, so it runs on the io scheduler. An AMapException becomes an error that
        // is only printed, leaving the previous list on screen.
        mDisposable = Flowable.just("")
            .ioScheduler()
            .flatMap {
                try {
                    Flowable.just(poiSearch.searchPOI())
                        .ioScheduler()
                } catch (e: AMapException) {
                    e.printStackTrace()
                    Flowable.error<PoiResult>(e)
                }
            }
            .defaultScheduler()
            .subscribe({ t ->
                mPois.clear()
                t?.let {
                    // Places without coordinates are dropped because the click handler
                    // dereferences latLonPoint. A null result or null pois leaves the list empty.
                    val search = t.pois?.filter { it.latLonPoint != null }
                    search?.let {
                        mPois.addAll(it)
                    }
                }
                mAdapter.notifyDataSetChanged()
            }, { e -> e.printStackTrace() })
        // Binding ties the request to the activity's lifecycle as well as to mDisposable.
        mDisposable?.bind(this)
    }

    /**
     * 按关键字搜索地址
     */
    private fun getByKeyWord(keyWord: String) {
        // Before any location fix, the city code is empty.
        val query = PoiSearch.Query(keyWord, "", mLocation?.cityCode ?: "")
        mDisposable?.dispose()
        query.pageSize = 20
        query.pageNum = 1
        val poiSearch = PoiSearch(applicationContext, query)
        search(poiSearch)
    }
}
