/*
 * Refreshes the activity's newest and hot ornament grids from the collection response.
 */
package com.gartemex.siyu.ui.mine

import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.DecorateAvatarBean

class PersonalityOrnamentDataSubscriber(private val activity: PersonalityOrnamentActivity) :
  RespSubscriber<DecorateAvatarBean>(activity, null) {

  override fun onSuccess(data: DecorateAvatarBean?, msg: String?) {
    // Both lists are cleared before the null check, so a null payload or a missing list leaves
    // that grid empty rather than stale.
    activity.hots.clear()
    activity.newests.clear()
    if (data != null) {
      data.newList?.let { activity.newests += it }
      data.hotList?.let { activity.hots += it }
    }
    activity.hotAdapter.notifyDataSetChanged()
    activity.newestAdapter.notifyDataSetChanged()
  }

  override fun showToast(): Boolean = true

}
