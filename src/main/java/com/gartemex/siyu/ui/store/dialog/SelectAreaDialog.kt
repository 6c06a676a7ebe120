/*
 * Shows a bottom-anchored dialog with three non-cyclic wheels for province, city and district, and
 * returns the chosen area as one string. Provinces come from the area view model's mResult; each
 * province's list holds its cities and each city's list holds its districts. Picking a province
 * refills the city wheel and resets it to the first item, which then refills the district wheel. A
 * progress view stays up and the confirm button stays hidden until the first result arrives.
 * Confirming passes code 1 and the joined names to dialogListener, then dismisses.
 */
package com.gartemex.siyu.ui.store.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.adapter.ArrayStringWheelAdapter
import com.gartemex.siyu.ui.main.bean.SelectBean
import com.gartemex.siyu.viewmodel.AreaInfoViewModel
import kotlinx.android.synthetic.main.dialog_select_area.*

class SelectAreaDialog : BaseDialogFragment<String>() {

    // Each list backs the wheel of the same level, so a wheel's currentItem is an index into its
    // list.
    private val mProvinces = ArrayList<SelectBean>()
    private val mCities = ArrayList<SelectBean>()
    private val mDistricts = ArrayList<SelectBean>()

    // These stay null until the user scrolls a wheel, so confirm falls back to the wheel's current
    // item.
    private var mProvince: SelectBean? = null
    private var mCity: SelectBean? = null

    private val mAreaVM by lazy {
        ViewModelProvider(this).get(AreaInfoViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_area, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wv_province.isCyclic = false
        wv_city.isCyclic = false
        wv_district.isCyclic = false
        wv_province.setOnItemSelectedListener {
            // Stops the listener, which touches the synthetic views, from running once the view is
            // destroyed.
            if (isDestroyView()) return@setOnItemSelectedListener
            mProvince = mProvinces[it]
            getCity(mProvince!!)
        }
        wv_city.setOnItemSelectedListener {
            if (isDestroyView()) return@setOnItemSelectedListener
            mCity = mCities[it]
            getDistrict(mCity!!)
        }
        tv_sure.setOnClickListener {
            when {
                // With no provinces loaded, confirm does nothing and the dialog stays open.
                mProvinces.isEmpty() -> {
                }
                else -> {
                    val province = mProvince ?: mProvinces[wv_province.currentItem]
                    // The index check covers an empty list: with no cities, currentItem 0 is
                    // greater than -1, so city becomes null instead of throwing.
                    val city = if (wv_city.currentItem > mCities.size - 1) null else mCities[wv_city.currentItem]
                    //选中的数据
                    val city2 = mCity ?: city
                    val district = if (wv_district.currentItem > mDistricts.size - 1) null else mDistricts[wv_district.currentItem]
                    //修改显示的数据
                    val area2 = if (province.name == city2?.name) {
                        province.name + (district?.name ?: "")
                    } else {
                        province.name + (city2?.name ?: "") + (district?.name ?: "")
                    }
                    dialogListener?.onClick(1, area2)
                    dismissAllowingStateLoss()
                }
            }
        }
        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        wv_province.setAdapter(ArrayStringWheelAdapter(arrayListOf()))
        wv_city.setAdapter(ArrayStringWheelAdapter(arrayListOf()))
        wv_district.setAdapter(ArrayStringWheelAdapter(arrayListOf()))
        // Each result replaces the provinces, selects the first one and cascades its cities and
        // districts into the lower wheels.
        mAreaVM.mResult.observe(viewLifecycleOwner, Observer {
            mProvinces.clear()
            it?.let { it1 -> mProvinces.addAll(it1) }
            wv_province.setAdapter(ArrayStringWheelAdapter(ArrayList(mProvinces.map { it1 -> it1.name ?: "" })))
            wv_province.currentItem = 0
            if (mProvinces.isNotEmpty()) {
                getCity(mProvinces[wv_province.currentItem])
            }
            tv_sure.visible()
            ll_content.visible()
            progressView.gone()
        })
        // The button is hidden until the observer shows it, so nothing can be confirmed before
        // data arrives.
        tv_sure.invisible()
    }

    /**
     * 更新市
     */
    private fun getCity(province: SelectBean) {
        val city = province.list
        mCities.clear()
        // A new province clears the chosen city, so confirm reads the city from the wheel at index
        // 0.
        mCity = null
        city?.let { it1 -> mCities.addAll(city) }
        val cityList = ArrayList<String>()
        city?.let { cityList.addAll(city.map { it.name ?: "" }) }
        wv_city.setAdapter(ArrayStringWheelAdapter(cityList))
        wv_city.currentItem = 0
        if (mCities.isNotEmpty()) {
            // The first city's districts are loaded; with no cities, the district wheel keeps its
            // old data.
            getDistrict(mCities[wv_city.currentItem])
        }
    }

    /**
     * 更新区
     */
    private fun getDistrict(city: SelectBean) {
        val district = city.list
        mDistricts.clear()
        district?.let { it1 -> mDistricts.addAll(district) }
        val districtList = ArrayList<String>()
        district?.let { districtList.addAll(district.map { it.name ?: "" }) }
        wv_district.setAdapter(ArrayStringWheelAdapter(districtList))
        // The district has no stored selection; confirm always reads wv_district.currentItem.
        wv_district.currentItem = 0
    }

    override fun onDestroy() {
        mProvinces.clear()
        mCities.clear()
        mDistricts.clear()
        super.onDestroy()
    }
}
