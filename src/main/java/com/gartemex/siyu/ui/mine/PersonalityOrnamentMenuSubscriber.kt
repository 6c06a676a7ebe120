/*
 * Reads the menu settings response to decide whether the activity's good-number entry becomes
 * visible.
 */
package com.gartemex.siyu.ui.mine

import cn.kt.baselib.utils.visible
import com.gartemex.siyu.net.RespSubscriber
import com.google.gson.JsonElement
import kotlinx.android.synthetic.main.activity_personality_ornament.*
import org.json.JSONObject

class PersonalityOrnamentMenuSubscriber(private val activity: PersonalityOrnamentActivity) :
  RespSubscriber<JsonElement>(activity, null) {

  override fun onSuccess(data: JsonElement?, msg: String?) {
    if (data != null) {
      // The Gson element is reparsed as an org.json object, and getString throws if
      // goodNumberState is absent.
      val json = JSONObject(data.toString())
      val goodNumberState = json.getString("goodNumberState")
      // The good-number entry is only shown when the server enables it
      if (goodNumberState == "1") {
        // Nothing here hides it again, so any other value keeps the layout's default visibility.
        activity.tvGoodNumber.visible()
      }
    }
  }

  override fun showToast(): Boolean = true

}
