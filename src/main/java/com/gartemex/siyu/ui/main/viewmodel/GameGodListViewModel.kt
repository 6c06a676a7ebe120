/*
 * Turns one skill's attribute data into a flat list of filter options, keeps a FilterRequest that
 * user choices change, and loads that skill's user list ten at a time. initRequestBean must run
 * first, because every other method reads the lateinit mFilterRequest. loadSkillFilterData fills
 * mFilters, and the UI marks entries as selected. changeValue, sortChange, genderChange and
 * priceSort copy those choices into the request and then call onRefresh. loadData sends the
 * request together with the current page and posts each result to mUsers as a Page.
 */
package com.gartemex.siyu.ui.main.viewmodel

import androidx.lifecycle.MutableLiveData

import cn.kt.baselib.utils.defaultScheduler

import com.gartemex.siyu.LApplication
import com.gartemex.siyu.bean.Page
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.net.IMState
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.viewmodel.BaseApiViewModel
import com.gartemex.siyu.ui.main.bean.FilterBean
import com.gartemex.siyu.ui.main.bean.FilterRequest
import com.gartemex.siyu.ui.main.bean.QuickOrderInfo
import com.gartemex.siyu.ui.main.bean.SkillAttrs
import com.gartemex.siyu.util.toRequestBody

class GameGodListViewModel : BaseApiViewModel<ArrayList<UserBean>>() {
    /**
     * A flat list in which headers have type -1 and the options follow them. valueType decides
     * which request field a selection feeds: 1 online, 2 price range, 3 city, 4 grade. Attribute
     * values are built without a valueType and are picked up by the fallback branch of
     * changeValue, which collects entries with valueType 0.
     */
    val mFilters = MutableLiveData<ArrayList<FilterBean>>()
    /**
     * Reading this before initRequestBean has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mFilterRequest: FilterRequest
    val mUsers = MutableLiveData<Page<UserBean>>()
    /**
     * One-based number of the page last requested. loadMore advances it and loadData can step it
     * back.
     */
    var page = 1

    /**
     * Replaces the request with a fresh one for skillId, which drops every earlier filter, sort
     * and gender. Passing loadFilter = false keeps the current mFilters and makes no network call.
     */
    fun initRequestBean(
            skillId: String,
            loadFilter: Boolean = true
    ) {
        mFilterRequest = FilterRequest(
                skillId
        )
        if (loadFilter) {
            loadSkillFilterData(skillId)
        }
    }

    private fun loadSkillFilterData(skillId: String) {
        Api.get().post("play/home/selection/skill/$skillId").defaultScheduler()
                .subscribe(object : RespSubscriber<SkillAttrs>(this@GameGodListViewModel, null) {
                    override fun onSuccess(
                            resutS: SkillAttrs?,
                            msg: String?
                    ) {
                        // A null result leaves the previous filter list in place.
                        if (resutS == null) return
                        // Sections are always built in this order: status with online, then
                        // grades, then each attribute, then price, then location with same city.
                        val filters = ArrayList<FilterBean>()
                        filters.add(
                                FilterBean(
                                        type = -1,
                                        value = "状态"
                                )
                        )
                        filters.add(
                                FilterBean(
                                        type = 0,
                                        value = "在线",
                                        valueType = 1
                                )
                        )
                        // Each grade option uses the grade's showId as its id, so changeValue can
                        // send the selected grades as skillGradeId.
                        if (!resutS.gradeSetVos.isNullOrEmpty()) {
                            filters.add(
                                    FilterBean(
                                            type = -1,
                                            value = "段位"
                                    )
                            )
                            resutS.gradeSetVos.forEach {
                                filters.add(
                                        FilterBean(
                                                id = it.showId,
                                                value = it.gradeValue,
                                                valueType = 4
                                        )
                                )
                            }
                        }
                        if (!resutS.attributeVos.isNullOrEmpty()) {
                            resutS.attributeVos.forEach {
                                // An attribute with no values gets no header. Each value records
                                // the attribute's showId as pid.
                                if (!it.valueVos.isNullOrEmpty()) {
                                    filters.add(
                                            FilterBean(
                                                    id = it.showId,
                                                    type = -1,
                                                    value = it.name
                                            )
                                    )
                                    it.valueVos.forEach { value_bean ->
                                        val fliterBean = FilterBean(
                                                id = value_bean.valueId,
                                                value = value_bean.value
                                        )
                                        fliterBean.pid = it.showId
                                        filters.add(fliterBean)
                                    }
                                }
                            }
                        }
                        if (!resutS.moneyOptions.isNullOrEmpty()) {
                            filters.add(
                                    FilterBean(
                                            type = -1,
                                            value = "价格"
                                    )
                            )
                            resutS.moneyOptions.forEach {
                                // Price options keep their min and max, which branch 2 of
                                // changeValue copies into the request.
                                val moneyBean = FilterBean(
                                        value = it.showLabel,
                                        valueType = 2
                                )
                                moneyBean.max = it.maxMoney
                                moneyBean.min = it.minMoney
                                filters.add(moneyBean)
                            }
                        }
                        filters.add(
                                FilterBean(
                                        type = -1,
                                        value = "所在地"
                                )
                        )
                        filters.add(
                                FilterBean(
                                        type = 0,
                                        value = "同城",
                                        valueType = 3
                                )
                        )
                        // Replaces the whole list. From here on, selection state lives only in
                        // each FilterBean's isSelected.
                        mFilters.value = filters
                    }

                    override fun showToast(): Boolean {
                        return true
                    }
                })
    }

    /**
     * Overwrites grade ids and value ids only when the quick order supplies them. Gender is always
     * overwritten: ALL or null becomes "", and any other value becomes the enum name. No reload is
     * started.
     */
    fun initByQuickOrder(info: QuickOrderInfo) {
        info.skillGradeIds?.let {
            mFilterRequest.skillGradeId = it
        }
        info.valueIds?.let {
            mFilterRequest.valueIds = it
        }
        mFilterRequest.gender =
                if (info.gender == Gender.ALL) "" else info.gender?.name ?: ""
    }

    override fun loadData(vararg params: Any) {
        // The filter map gets paging added to it. For example, page 3 sends pageNo 3 and pageSize
        // 10.
        val request = mFilterRequest.toMap()
        request["pageNo"] = page
        request["pageSize"] = 10
        Api.get().post(
                "play/home/selection/skill/data",
                request.toRequestBody()
        ).defaultScheduler()
                .subscribe(object : RespSubscriber<ArrayList<UserBean>>(this@GameGodListViewModel, null) {
                    override fun onSuccess(
                            resutS: ArrayList<UserBean>?,
                            msg: String?
                    ) {
                        if (resutS == null) return
                        // A Page is posted even when the list is empty. Its page number lets the
                        // observer tell a refresh (1) from an append.
                        mUsers.value = Page(page, resutS)
                        // an empty page means no more data, so step back to the last loaded page
                        if (resutS.isEmpty() && page > 1) {
                            page--
                        }
                    }

                    override fun showToast(): Boolean {
                        return true
                    }
                })
    }

    fun onRefresh() {
        // Paging is driven by the page field. The argument passed to loadData is not read.
        page = 1
        loadData(1)
    }

    fun loadMore() {
        // The page is incremented before the request. For example, page 2 becomes 3, and if page 3
        // comes back empty, loadData steps it back to 2.
        loadData(++page)
    }

    /**
     * Expects the caller to have toggled filterBean.isSelected already. The selected state is
     * mapped onto the request field for its valueType, and the list is then reloaded from page 1.
     */
    fun changeValue(filterBean: FilterBean) {
        when (filterBean.valueType) {
            1 -> {
                if (filterBean.isSelected) {
                    mFilterRequest.imState = IMState.ON_LINE.name
                } else {
                    mFilterRequest.imState = ""
                }
            }
            2 -> {
                if (filterBean.isSelected) {
                    // A missing bound is sent as an empty string.
                    mFilterRequest.maxMoney = filterBean.max ?: ""
                    mFilterRequest.minMoney = filterBean.min ?: ""
                } else {
                    mFilterRequest.maxMoney = ""
                    mFilterRequest.minMoney = ""
                }
            }
            3 -> {
                if (filterBean.isSelected) {
                    // Uses the city currently held in LApplication.mLocation. With no location,
                    // selecting this sends the same empty city as leaving it unselected.
                    mFilterRequest.city = LApplication.mLocation.value?.cityName ?: ""
                } else {
                    mFilterRequest.city = ""
                }
            }
            4 -> {
                // Grades allow more than one selection. The id list is rebuilt from every selected
                // grade entry rather than from this bean alone, and a null id is sent as "".
                val ids = mFilters.value?.filter {
                    it.valueType == 4 && it.isSelected
                }?.map {
                    it.id ?: ""
                }
                // An empty or null result resets the field to a new empty list, so the request
                // never holds null here.
                if (ids.isNullOrEmpty()) {
                    mFilterRequest.skillGradeId = arrayListOf()
                } else {
                    mFilterRequest.skillGradeId = ids
                }
            }
            else -> {
                // Collects every selected attribute value across all attributes into one list of
                // value ids.
                val ids = mFilters.value?.filter { it.valueType == 0 && it.isSelected }?.map {
                    it.id ?: ""
                }
                if (ids.isNullOrEmpty()) {
                    mFilterRequest.valueIds = arrayListOf()
                } else {
                    mFilterRequest.valueIds = ids
                }
            }
        }
        onRefresh()
    }

    fun sortChange(sort: String?) {
        // A null sort keeps the previous skillOrderByType but still reloads.
        sort?.let {
            mFilterRequest.skillOrderByType = it
        }
        onRefresh()
    }

    fun genderChange(gender: String?) {
        // A null gender clears the gender filter.
        mFilterRequest.gender = gender ?: ""
        onRefresh()
    }

    fun priceSort(sort: String) {
        mFilterRequest.orderByType = sort
        onRefresh()
    }

    override fun initLoad(): Boolean {
        // Returns false from initLoad. Loading is started here only through onRefresh, loadMore or
        // the filter and sort methods.
        return false
    }

    /**
     * Clears the status, city, grade, attribute and price filters, but keeps gender, both sort
     * orders and the skill. isSelected is cleared on each bean in place and mFilters is not
     * reassigned, so its observers are not notified of the change.
     */
    fun resetFilter() {
        with(
                mFilterRequest
        ) {
            imState = ""
            city = ""
            skillGradeId = arrayListOf()
            valueIds = arrayListOf()
            minMoney = ""
            maxMoney = ""
        }
        mFilters.value?.forEach {
            if (it.isSelected) it.isSelected = false
        }
        onRefresh()
    }
}
