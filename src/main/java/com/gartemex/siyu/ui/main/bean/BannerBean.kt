/*
 * Holds one banner's image, title, link, content and link type, with defaults for absent fields.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.net.BannerUrlType

class BannerBean(val showId:String?="") {

    val bannerImg:String = ""
    val title:String = ""
    val urlHtml:String = ""
    val content:String = ""
    val urlType:BannerUrlType = BannerUrlType.UNPUBLISHED
}
