/*
 * The Application sets the static app and baseApp before the base class's onCreate. It then starts
 * the IM SDK and UI kit and keeps a list of activities from creation to destruction. Location is
 * one-shot: startLocation installs a listener that stops the client on its first callback and
 * publishes the result to the static mLocation and latLng. globalMap holds key-value pairs, and
 * the only thing read from it here is whether any exist.
 */
package com.gartemex.siyu

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import cn.kt.baselib.BaseApplication

import com.amap.api.location.AMapLocationClient
import com.amap.api.maps2d.model.LatLng
import com.gartemex.siyu.ui.im.location.model.NimLocation
import com.gartemex.siyu.ui.im.session.IMUserInfoCache
import com.gartemex.siyu.ui.im.session.ImUserInfoProvider
import com.gartemex.siyu.ui.im.session.SessionHelper
import com.gartemex.siyu.util.getUserIMInfo
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.SDKOptions

/**
 * The app's Application (AndroidManifest.xml): the open activities, the orders held for the global order box,
 * and the device's location.
 */
class LApplication : BaseApplication() {
    val activityList = ArrayList<Activity>()
    private val globalMap = LinkedHashMap<String, String>()
    private val locationClient by lazy { AMapLocationClient(this) }

    override fun onCreate() {
        // These are assigned before super.onCreate(), so they are already set while the base
        // class's onCreate runs.
        app = this
        baseApp = this
        super.onCreate()
        // IM: the SDK with the stored IM login, the UI kit, the app's user info and its custom messages
        NIMClient.init(this, getUserIMInfo(), SDKOptions())
        NimUIKit.init(this)
        NimUIKit.setUserInfoProvider(ImUserInfoProvider())
        SessionHelper.init()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Activities are kept in creation order and removed when destroyed.
                activityList.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activityList.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /** One fix of the device's location, published through [mLocation] and [latLng]. */
    fun startLocation() {
        locationClient.setLocationListener { location ->
            locationClient.stopLocation()
            // A null location or a nonzero error code publishes null, so observers also learn of a
            // failure; latLng keeps its last value.
            if (location != null && location.errorCode == 0) {
                latLng = LatLng(location.latitude, location.longitude)
                mLocation.value = NimLocation(location.latitude, location.longitude).apply {
                    provinceName = location.province
                    cityName = location.city
                    cityCode = location.cityCode
                    poiName = location.poiName
                }
            } else {
                mLocation.value = null
            }
        }
        locationClient.startLocation()
    }

    fun initNimUserCache() {
        IMUserInfoCache.instance.buildCache()
        IMUserInfoCache.instance.registerObservers(true)
    }

    fun addGlobalMap(key: String?, value: String?) {
        // A null key or null value is ignored. A repeated key overwrites its value and keeps its
        // first insertion position in the LinkedHashMap.
        if (key != null && value != null) globalMap[key] = value
    }

    /**
     * This is true once any pair has been added; nothing here removes pairs.
     */
    fun getIsShowGloabl(): Boolean = globalMap.isNotEmpty()

    class LocationHelp {
        // This goes through the static app, so it works only after onCreate has assigned it.
        fun start() = app.startLocation()
    }

    companion object {
        /**
         * Without this rename, the property getter and getApp() would both compile to getApp and
         * clash.
         */
        @get:JvmName("app")
        lateinit var app: LApplication

        fun getApp(): LApplication = app

        val mLocation = MutableLiveData<NimLocation?>()
        val mLocationHelp = LocationHelp()
        var latLng: LatLng? = null
    }
}
