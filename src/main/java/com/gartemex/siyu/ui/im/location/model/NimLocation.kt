package com.gartemex.siyu.ui.im.location.model

import java.io.Serializable

/**
 * A located position with the place names the location service gave for it.
 */
class NimLocation(var latitude: Double = 0.0, var longitude: Double = 0.0) : Serializable {
    var provinceName: String? = null
    var cityName: String? = null
    var cityCode: String? = null
    var poiName: String? = null
}
