/*
 * Top-level Kotlin extension helpers shared by the app's screens. They cover settings and login
 * state kept in the default MMKV store, formatting of numbers, dates, weekdays and HTML text,
 * RecyclerView holder binders, dialog launchers, lifecycle-bound listeners and local broadcasts,
 * and network calls that open banner targets or build order messages. Most per-account flags use
 * keys prefixed with the id from getUserId, so saveLoginInfo must have stored a userId first;
 * otherwise these flags fall under the bare suffix key. Lifecycle helpers register something, then
 * attach a DefaultLifecycleObserver whose onDestroy undoes the registration and removes itself.
 */
package com.gartemex.siyu.util

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RatingBar

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.activity.CropImageActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.optString
import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.utils.toTime

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.dialog.ConfirmDialog
import com.gartemex.siyu.dialog.ContactDialog
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.BannerUrlType
import com.gartemex.siyu.net.DynamicCommentType
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.session.extension.OrderInfoAttachment
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.main.bean.BannerBean
import com.gartemex.siyu.ui.main.dialog.DynamicInputCommentDialog
import com.gartemex.siyu.ui.main.dialog.PayPlayOrderDialog
import com.gartemex.siyu.ui.mine.bean.OrderBean
import com.gartemex.siyu.ui.picker.SelectorMediaActivity
import com.gartemex.siyu.view.AgeGenderVipView
import com.gartemex.siyu.view.AvatarView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.media.player.AudioPlayer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.mmkv.MMKV

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Calendar

import okhttp3.MediaType
import okhttp3.RequestBody

import splitties.bundle.put
import splitties.toast.toast

/**
 * Index i is a zero-based month, and the value is the day of that month on which
 * constellationArray[i] begins. Earlier days in that month belong to index i - 1, and January days
 * before the 20th wrap to index 11.
 */
val constellationEdgeDay = intArrayOf(20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22)
/**
 * Twelve sign names aligned with constellationEdgeDay, starting with the sign that begins in
 * January.
 */
val constellationArray = arrayOf(
  "水瓶座", "双鱼座", "牡羊座", "金牛座", "双子座",
  "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座"
)

/**
 * Splits a packed ARGB color into [alpha, red, green, blue], each 0..255. gradientByAppbar blends
 * these channels one by one.
 */
fun Int.getColorArgb(): IntArray {
  return intArrayOf(
    Color.alpha(this),
    Color.red(this),
    Color.green(this),
    Color.blue(this)
  )
}

/**
 * 获取最上层的parentFragment
 */
private fun Fragment?.getLastParentFragment(): Fragment? {
  // Recurses up parentFragment until it reaches a fragment with no parent. A null receiver returns
  // null.
  return when {
    this?.parentFragment != null -> this.parentFragment.getLastParentFragment()
    else -> this
  }
}

fun View.hideSoftWindow() {
  // The safe cast means a missing context or service does nothing.
  val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
  manager?.hideSoftInputFromWindow(windowToken, 0)
}

fun View.showSoftWindow() {
  val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
  // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
  manager?.showSoftInput(this, InputMethodManager.SHOW_FORCED)
}

/**
 * Serializes the map to a JSON object with a new Gson and wraps it as a UTF-8 JSON body, using the
 * okhttp3 create(MediaType, String) form.
 */
fun Map<String, Any?>.toRequestBody(): RequestBody {
  return RequestBody.create(
    MediaType.parse("application/json; charset=utf-8"),
    Gson().toJson(this)
  )
}

//保存手机号
fun Context.savePhone(phone: String){
  // Uses a global key with no user-id prefix, so logoutUser does not remove it.
  MMKV.defaultMMKV().encode("phone",phone)
}

fun Context.saveBxZjCj(isCheck: Boolean){
  // The three setters below prefix the key with the current user id, so each account keeps its own
  // flag. Each getter must use the same key string, e.g. "_BX_CJ_GM_" for the last pair.
  MMKV.defaultMMKV().encode(((this as Any).getUserId()?:"")+"_BX_ZJ_CJ_",isCheck)
}
fun Context.saveBxZjDh(isCheck: Boolean){
  MMKV.defaultMMKV().encode(((this as Any).getUserId()?:"")+"_BX_ZJ_DH_",isCheck)
}
fun Context.saveBxZjGm(isCheck: Boolean){
  MMKV.defaultMMKV().encode(((this as Any).getUserId()?:"")+"_BX_CJ_GM_",isCheck)

}

/**
 * Reader for the flag above; it returns false when the key was never written for this user id.
 */
fun Any.getBxZjCj():Boolean{
  return MMKV.defaultMMKV().decodeBool((getUserId()?:"")+"_BX_ZJ_CJ_",false)

}
fun Any.getBxZjDh():Boolean{
  return MMKV.defaultMMKV().decodeBool((getUserId()?:"")+"_BX_ZJ_DH_",false)

}
fun Any.getBxZjGm():Boolean{
  return MMKV.defaultMMKV().decodeBool((getUserId()?:"")+"_BX_CJ_GM_",false)

}

/**
 * Scales a count for display. 0..1000 shows as a whole number, up to 9999 shows as thousands with
 * one decimal and K, and anything larger shows as ten-thousands with W. Negatives give "0". E.g.
 * 2500 gives "2.5K", and 12345 gives 1.2345, formatted to "1.2W".
 */
fun Any.getNumberString(numberTotal: Double? = 0.0): String{
  var num="";
  // One decimal place; DecimalFormat rounds half-even by default.
  val df = DecimalFormat("0.0")
  val total = numberTotal ?: 0.0
  //0到1000默认显示 0到1000
  if(total>=0&&total<=1000){
    num=(numberTotal ?: 0.0).format("##")
  }
  //1000到9999为1K到9.9K
  else if(total>=1000&&total<=9999){
    num=df.format((numberTotal ?: 0.0)/1000) + "K"
  } //大于9999显示为W
  else if((numberTotal ?: 0.0)>0){
    num=df.format((numberTotal ?: 0.0)/10000) + "W"
  }
  //其余默认显示0
   else{
    num="0";
  }

  return num

}

/**
 * Like getNumberString, but thousands and ten-thousands are computed with BigDecimal and cut to
 * two decimals rather than rounded. E.g. 1234f becomes 1234.0 / 1000.00 = 1.234, cut to "1.23K",
 * and 56789f gives "5.67W". Null or negative input leaves "0".
 */
fun Any.getGiftNumber(goldProfit: Float? = 0.0f): String{
  var num="0";
  // Built from the Float's decimal string, so the division works on the printed value. Dividing by
  // a power of ten always ends, so divide without a MathContext does not throw here.
  var bigDecimal = BigDecimal((goldProfit ?: 0f).toString())
  if (goldProfit != null) {
    //0到1000默认显示 0到1000
    if(goldProfit>=0&&goldProfit<=1000){
      num=goldProfit.format("##")
    }
    //1000到9999为1K到9.9K
    else if(goldProfit>=1000&&goldProfit<=9999){
      num = bigDecimal.divide(BigDecimal("1000.00")).setScale(2, BigDecimal.ROUND_DOWN).toPlainString()+"K"

    } //大于9999显示为W
    else if(goldProfit>0){
      num = bigDecimal.divide(BigDecimal("10000.00")).setScale(2, BigDecimal.ROUND_DOWN).toPlainString()+"W"

    }
  }

  return num

}

/**
 * Flattens simple paragraph HTML. Opening p tags are removed, closing p tags become br, and
 * everything from the last br on is dropped, so no trailing break remains. E.g. "<p>a</p><p>b</p>"
 * becomes "a<br/>b". Null or empty input returns an empty string.
 */
fun Any.getHtmlString(data: String? = ""): String? {
  if (data.isNullOrEmpty()) return "";
  var result: String? = data
  //如果包含左p标签
  if(result!!.contains("<p>")){
    //把左p标签赋值为空
    result = result?.replace("<p>","");
  }
  //如果包含右p标签
  if(result!!.contains("</p>")){
    //把右p标签改为换行
    result = result?.replace("</p>","<br/>");
  }
  //获取最后一个br标签的下标
  var br = result!!.lastIndexOf("<br/>");
  //如果包含br标签，就截取
  if(result.contains("<br/>")){
    //截取0到最后一个br的下标
    result = result?.substring(0, br);
  }
  return result
}

fun Any.getDispatchNum(): String {
  // Per-user string value that defaults to "0" when unset.
  return MMKV.defaultMMKV().decodeString((getUserId()?:"")+"GRABASINGLENUMBER", "0")?:"0"
}
fun Any.saveDispatchNum(num: String) {
  MMKV.defaultMMKV().encode((getUserId()?:"")+"GRABASINGLENUMBER", num)
}



//获取
fun Any.getUserId(): String {
  // Global key written by saveLoginInfo and removed by logoutUser. It is empty when no one is
  // logged in, which makes every prefixed key here fall back to its bare suffix.
  return MMKV.defaultMMKV().decodeString("userId", "") ?: ""
}

fun Context.saveYangTc(isTc: Boolean) {
  MMKV.defaultMMKV().encode(((this as Any).getUserId()?:"")+"_YANG", isTc)
}

fun Any.getYangTc(): Boolean {
  // Unlike the other flags here, this one defaults to true when unset.
  return MMKV.defaultMMKV().decodeBool((getUserId()?:"")+"_YANG", true)
}

fun Context.saveYangMode(mode: Boolean) {
  MMKV.defaultMMKV().encode(((this as Any).getUserId()?:"")+"_YANG_MODE", mode)
}

fun Any.getYangMode(): Boolean {
  return MMKV.defaultMMKV().decodeBool((getUserId()?:"")+"_YANG_MODE", false)
}

//设置是否可以抢单
fun Context.saveScdMode(mode: Boolean) {
  MMKV.defaultMMKV().encode(((this as Any).getUserId()?:"")+"SC_MODE", mode)
}

/**
 * 是否可以抢单
 *
 */
fun Any.getScDMode(): Boolean {
  // The key "SC_MODE" has no separator and matches saveScdMode exactly.
  return MMKV.defaultMMKV().decodeBool((getUserId()?:"")+"SC_MODE", false)
}

fun Context.saveYdMode(mode: Boolean) {
  // Global key, shared by every account on the device.
  MMKV.defaultMMKV().encode("isYd", mode)
}

fun Any.getYdMode(): Boolean {
  return MMKV.defaultMMKV().decodeBool("isYd", false)
}

fun Context.saveYangPsw(psw: String) {
  MMKV.defaultMMKV().encode(((this as Any).getUserId()?:"")+"_YANG_PSW", psw)
}

fun Any.getYangPsw(): String {
  return MMKV.defaultMMKV().decodeString((getUserId()?:"")+"_YANG_PSW", "")
}

/**
 * Only the userId and token fields of the response are read. Other fields are ignored.
 */
fun Context.saveLoginInfo(obj: JsonObject?) {
  val userId = obj?.optString("userId")
  val token = obj?.optString("token")
  MMKV.defaultMMKV().encode("userId", userId)
  MMKV.defaultMMKV().encode("token", token)
}

/**
 * The IM credentials are kept apart from the session, so clearUserIMInfo can drop them without a
 * logout.
 */
fun Any.saveUserImInfo(obj: JsonObject) {
  val accId = obj.optString("accId")
  val imToken = obj.optString("imToken")
  MMKV.defaultMMKV().encode("accId", accId)
  MMKV.defaultMMKV().encode("imToken", imToken)
}

fun Any.getPhone(): String? {
  return MMKV.defaultMMKV().decodeString("phone", "")
}

fun Any.getUserIMInfo(): LoginInfo?{
  val accId = MMKV.defaultMMKV().decodeString("accId", "")
  val imToken = MMKV.defaultMMKV().decodeString("imToken", "")
  // Returns credentials only when both values are non-empty; otherwise it returns null, so callers
  // can skip IM login.
  return if(accId.length>0&&imToken.length>0) LoginInfo(accId,imToken) else null
}

/**
 * Removes only the IM pair; userId, token and userInfo stay.
 */
fun clearUserIMInfo(){
  MMKV.defaultMMKV().remove("accId")
  MMKV.defaultMMKV().remove("imToken")
}

fun Any.saveUserInfo(user: UserBean) {
  // Caches the whole UserBean as a JSON string; getLoginUserInfo turns it back into an object.
  MMKV.defaultMMKV().encode("userInfo", Gson().toJson(user))
}

fun Any.getLoginUserInfo(): UserBean? {
  val userInfo = MMKV.defaultMMKV().decodeString("userInfo", "")
  if (userInfo.isNullOrEmpty()) return null
  // Any parse failure, such as JSON stored with a different field layout, returns null instead of
  // throwing.
  return try {
    Gson().fromJson(userInfo, UserBean::class.java)
  } catch (e: Exception) {
    null
  }
}

/**
 * Clears the five session keys. The phone, isYd, autoPlay and every user-prefixed flag stay
 * stored.
 */
fun Context.logoutUser() {
  MMKV.defaultMMKV().remove("userId")
  MMKV.defaultMMKV().remove("token")
  MMKV.defaultMMKV().remove("userInfo")
  MMKV.defaultMMKV().remove("accId")
  MMKV.defaultMMKV().remove("imToken")
}

/**
 * 根据AppbarLayout滑动比例计算渐变颜色
 * @param lifecycle 销毁时移除监听
 * @param startColor 开始颜色
 * @param endColor 结束颜色
 * @param block (rate,color) -> {}
 */
fun AppBarLayout.gradientByAppbar(
  lifecycle: Lifecycle,
  startColor: Int = 0xffffffff.toInt(),
  endColor: Int = 0xff333333.toInt(),
  block: (rate: Float, color: Int) -> Unit
) {
  // The last fraction passed to block. It starts at 0, so block is not called until the layout
  // scrolls.
  var rate = 0.0f
  val startArgb = startColor.getColorArgb()
  val endArgb = endColor.getColorArgb()

  val listener = object : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(layout: AppBarLayout, i: Int) {
      // Fraction of half the scroll range, since the offset is 0 when expanded and negative when
      // collapsing. With totalScrollRange 400, an offset of -100 gives 0.5, and the end color is
      // reached at -200. Values above 1 are clamped.
      var f: Float = (-i).toFloat() / layout.totalScrollRange * 2
      if (f >= 1) {
        f = 1.0f
      }
      // Skips the callback when the fraction has not changed, e.g. for repeated offsets once past
      // halfway.
      if (rate != f) {
        rate = f
        // Linear blend per channel. At f = 0.5 between white and 0xff333333, red is 255*0.5 +
        // 51*0.5 = 153.
        val color = Color.argb(
          (startArgb[0] * (1 - f) + endArgb[0] * f).toInt(),
          (startArgb[1] * (1 - f) + endArgb[1] * f).toInt(),
          (startArgb[2] * (1 - f) + endArgb[2] * f).toInt(),
          (startArgb[3] * (1 - f) + endArgb[3] * f).toInt()
        )
        block(rate, color)
      }
    }
  }
  addOnOffsetChangedListener(listener)
  // On destroy, removes the offset listener so the AppBarLayout stops holding the listener and
  // block.
  lifecycle.addObserver(object : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
      super.onDestroy(owner)
      removeOnOffsetChangedListener(listener)
      lifecycle.removeObserver(this)
    }
  })
}

/**
 * 打开图片裁剪页面
 */
fun Activity.cropImage(
  requestCode: Int,
  path: String?,
  mode: Int = 1,
  scale: Float = 1f,
  size: Int = 200
) {
  // Passes path, mode, scale and size to fillIntentArguments under the keys uri, mode, scale and
  // size. The result comes back in onActivityResult with requestCode.
  val intent = Intent(this, CropImageActivity::class.java)
  fillIntentArguments(
    intent,
    arrayOf<Pair<String, Any?>>(
      "uri" to path,
      "mode" to mode,
      "scale" to scale,
      "size" to size
    )
  )
  startActivityForResult(intent, requestCode)
}

fun BaseViewHolder.setRating(id: Int, rating: Float?) = apply {
  // A missing view id is ignored, and a null rating sets the bar to 0.
  getViewOrNull<RatingBar>(id)?.run {
    this.rating = rating ?: 0f
  }
}

/**
 * Overload without ResizeOptions for simple callers.
 */
fun BaseViewHolder.setImageUri(id: Int, url: String?) = setImageUri(id, url, null)

fun BaseViewHolder.setImageUri(id: Int, url: String?, resizeOptions: ResizeOptions? = null): BaseViewHolder {
  return apply {
    val view = getViewOrNull<ImageView>(id)
    // Without resize options, a SimpleDraweeView loads the string through Fresco, and any other
    // ImageView gets a parsed Uri.
    if (resizeOptions == null) {
      if (view is SimpleDraweeView) {
        view.setImageURI(url)
      } else {
        view?.setImageURI(Uri.parse(url.toString()))
      }
    } else {
      if (view is SimpleDraweeView) {
        // With resize options, Fresco decodes to the given size. Only a SimpleDraweeView is
        // handled; other views stay unchanged.
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url ?: ""))
          .setResizeOptions(resizeOptions)
          .build()
        // Passing the old controller lets Fresco reuse it, and setRetainImageOnFailure keeps the
        // last image shown if this load fails.
        val controller = Fresco.newDraweeControllerBuilder()
          .setOldController(view.controller)
          .setImageRequest(request)
          .setRetainImageOnFailure(true)
          .build()
        view.controller = controller
      }
    }

  }
}

fun BaseViewHolder.setSelected(id: Int, selected: Boolean) = apply {
  getViewOrNull<View>(id)?.run {
    this.isSelected = selected
  }
}

/**
 * An AvatarView gets both cover and avatar, a plain SimpleDraweeView gets only the avatar, and
 * other view types are ignored.
 */
fun BaseViewHolder.setAvatar(id: Int, avatar: String?, cover: String?) = apply {
  getViewOrNull<View>(id)?.run {
    if (this is AvatarView) {
      setImageURI(cover, avatar)
    } else if (this is SimpleDraweeView) {
      setImageURI(avatar)
    }
  }
}

fun BaseViewHolder.setAgeGenderVip(
  id: Int,
  birth: Long?,
  gender: Gender?,
  vipIcon: String?,
  titleIcon: String?
): BaseViewHolder {
  return apply {
    getViewOrNull<AgeGenderVipView>(id)?.run {
      update(birth, gender, vipIcon, titleIcon)
    }
  }
}

/**
 * Overload that takes the birthday, gender and icon urls from a UserBean.
 */
fun BaseViewHolder.setAgeGenderVip(
  id: Int,
  user: UserBean
) = setAgeGenderVip(id, user.birthday, user.gender, user.vipIconUrl, user.titleIconUrl)

/**
 * Stops playback whenever the owner pauses. On destroy it also clears the play listener so it
 * cannot fire later, then detaches the observer.
 */
fun AudioPlayer.bindLifeCycle(lifecycle: Lifecycle) {
  lifecycle.addObserver(object : DefaultLifecycleObserver {
    override fun onPause(owner: LifecycleOwner) {
      super.onPause(owner)
      stop()

    }

    override fun onDestroy(owner: LifecycleOwner) {
      super.onDestroy(owner)
      lifecycle.removeObserver(this)
      setOnPlayListener(null)
      stop()
    }
  })
}

/**
 * 显示确认弹框
 */
fun AppCompatActivity.showConfirmDialog(
  msg: String = "是否放弃编辑？若放弃,已输入的内容不会保存",
  right: String = "放弃",
  left: String = "取消",
  title: String? = "",
  hideTitle: Boolean = true,
  hideLeft: Boolean = false,
  cancelable: Boolean = true,
  block: (Int, String) -> Unit
) {
  // Arguments travel in the fragment's Bundle, so the dialog gets them back after recreation. For
  // an AppCompatActivity receiver, Kotlin picks this overload over the identical FragmentActivity
  // one below.
  ConfirmDialog()
    .apply {
      arguments = bundleOf(
        "hideTitle" to hideTitle,
        "msg" to msg,
        "right" to right,
        "left" to left,
        "title" to title,
        "hideLeft" to hideLeft,
        "cancelable" to cancelable
      )
      setDialogListener { which, result -> block(which, result) }
    }.show(supportFragmentManager, "confirm")
}

fun FragmentActivity.showConfirmDialog(
  msg: String = "是否放弃编辑？若放弃,已输入的内容不会保存",
  right: String = "放弃",
  left: String = "取消",
  title: String? = "",
  hideTitle: Boolean = true,
  hideLeft: Boolean = false,
  cancelable: Boolean = true,
  block: (Int, String) -> Unit
) {
  ConfirmDialog()
    .apply {
      arguments = bundleOf(
        "hideTitle" to hideTitle,
        "msg" to msg,
        "right" to right,
        "left" to left,
        "title" to title,
        "hideLeft" to hideLeft,
        "cancelable" to cancelable
      )
      setDialogListener { which, result -> block(which, result) }
    }.show(supportFragmentManager, "confirm")
}

/**
 * Formats positive epoch millis as yyyy-MM-dd and hands it to the String version. Null or
 * non-positive input gives two empty strings.
 */
fun Long?.getAgeAndConstellation(): Array<String> {
  if (this == null || this <= 0) return arrayOf("", "")
  return this.toTime("yyyy-MM-dd").getAgeAndConstellation()
}

/**
 * Returns [age, sign] for a yyyy-MM-dd birthday. The year is the text before the first dash, so a
 * non-numeric year throws NumberFormatException.
 */
fun String?.getAgeAndConstellation(): Array<String> {
  if (this.isNullOrEmpty()) return arrayOf("", "")
  val year = this.split("-")[0].toInt()
  val cal = Calendar.getInstance()

  //重置毫秒、秒、分、时为0
  cal.set(Calendar.HOUR_OF_DAY, 0);
  cal.set(Calendar.MINUTE, 0);
  cal.set(Calendar.SECOND, 0);
  cal.set(Calendar.MILLISECOND, 0);

  var age = cal.get(Calendar.YEAR) - year
  // Moves today back by the rough age, landing on today's month and day in the birth year. If that
  // date sorts before the birthday, the birthday has not come yet this year. E.g. born 30 years
  // ago with a birthday later in the year than today gives 29.
  cal.add(Calendar.YEAR, -age)
  //小于生日，年龄-1
  if (cal.timeInMillis.toTime("yyyy-MM-dd") < this) age--

  cal.timeInMillis = this.parserTime("yyyy-MM-dd")
  // Reuses the calendar for the birth date. A day before the month's edge belongs to the previous
  // sign. Month index 0, day 19 is below 20, so the index becomes -1 and wraps to 11. Month index
  // 1, day 20 is not below 19 and stays on index 1.
  var index = cal.get(Calendar.MONTH)
  if (cal.get(Calendar.DAY_OF_MONTH) < constellationEdgeDay[index]) index--
  val constellation = if (index >= 0) constellationArray[index] else constellationArray[11]
  return arrayOf(age.toString(), constellation)
}

fun Context.getColorRes(id: Int): Int {
  return ContextCompat.getColor(this, id)
}

/**
 * A null adapter, or one without the LoadMoreModule interface, skips block.
 */
fun <T> BaseQuickAdapter<T, BaseViewHolder>?.checkLoadMoreModule(block: (BaseLoadMoreModule) -> Unit) {
  if (this is LoadMoreModule) {
    block(loadMoreModule)
  }
}

fun <T> LiveData<T>.observeAutoClear(
  owner: LifecycleOwner,
  observer: Observer<T>
) {
  // Also removes the observer explicitly on destroy, then detaches the cleanup observer itself.
  observe(owner, observer)
  owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
    override fun onDestroy(lifecycleOwner: LifecycleOwner) {
      super.onDestroy(lifecycleOwner)
      removeObserver(observer)
      lifecycleOwner.lifecycle.removeObserver(this)
    }
  })
}

fun Activity?.selectVideo(requestCode: Int, maxTime: Int = 30) {
  this ?: return
  // A null activity does nothing. Media mode 2 and max_time go to the picker as named arguments.
  val intent = Intent(this, SelectorMediaActivity::class.java)
  fillIntentArguments(
    intent,
    arrayOf<Pair<String, Any?>>(
      "select_media_mode" to 2,
      "max_time" to maxTime
    )
  )
  startActivityForResult(intent, requestCode)
}

fun Drawable?.tintDrawable(color: Int): Drawable? {
  this ?: return null
  // mutate gives this drawable its own state, so the tint does not spread to other drawables
  // loaded from the same resource.
  return mutate().apply { DrawableCompat.setTint(this, color) }
}

fun BaseActivity.showContactDialog() {
  showDialog(cancelable = false)
  // Fetches the service phone, then shows ContactDialog with it plus the MMKV values under WX_KEY
  // and QQ_KEY, which may be null.
  Api.getCustomPhone().defaultScheduler()
    .subscribe(object : RespSubscriber<String>(this, null) {
      override fun onSuccess(data: String?, msg: String) {
        val shareUser = MMKV.defaultMMKV()
        val dialog = ContactDialog()
        dialog.arguments = bundleOf(
          "phone" to data,
          "wx" to shareUser.decodeString("WX_KEY"),
          "qq" to shareUser.decodeString("QQ_KEY")
        )
        dialog.show(this@showContactDialog.supportFragmentManager, "contact")
      }
    })
}

fun BaseActivity.showConfirmGoodsDialog(id: String, block: () -> Unit) {
  // Only which == 1 runs ConfirmGoodsAction for the order id, passing it block.
  showConfirmDialog(
    "您是否收到该订单商品？",
    right = "已收货",
    left = "未收货",
    block = { which, _ ->
      if (which == 1) {
        ConfirmGoodsAction(this, id, block)(which, null)
      }
    }
  )
}

fun String?.copyToBoard(context: Context) {
  // The text is put on the clipboard as it is, and a toast confirms the copy.
  val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
  cm.setPrimaryClip(ClipData.newPlainText("Label", this))
  context.toast("已复制")
}

fun AppCompatActivity.showDynamicCommentDialog(
  blogId: String,
  uid: String,
  type: DynamicCommentType,
  cId: String = "",
  cNick: String = "",
  function: (Int, String) -> Unit
) {
  // The comment type is passed by enum name, and the dialog calls function directly with its
  // result.
  DynamicInputCommentDialog().apply {
    arguments = bundleOf(
      "id" to blogId,
      "uid" to uid,
      "type" to type.name,
      "cid" to cId,
      "nick" to cNick
    )
    setDialogListener(function)
  }.show(supportFragmentManager, "dicd")
}

fun Fragment.showDynamicCommentDialog(
  blogId: String,
  uid: String,
  type: DynamicCommentType,
  cId: String = "",
  cNick: String = "",
  function: (Int, String) -> Unit
) {
  // Shown on the child fragment manager, so the dialog belongs to this fragment.
  DynamicInputCommentDialog().apply {
    arguments = bundleOf(
      "id" to blogId,
      "uid" to uid,
      "type" to type.name,
      "cid" to cId,
      "nick" to cNick
    )
    setDialogListener(function)
  }.show(childFragmentManager, "dicd")
}

fun Context.bannerClick(banner: BannerBean) {
  when (banner.urlType) {
    BannerUrlType.EXTERNAL, BannerUrlType.INSIDE -> {
      if (BannerUrlType.INSIDE == banner.urlType) {
      } else {
        banner.urlHtml
      }
    }
    else -> {
    }
  }
}

/**
 * One receiver covers every action given. It is registered at once with LocalBroadcastManager, so
 * it only hears broadcasts sent through that manager in this process, and it is unregistered in
 * onDestroy.
 */
fun AppCompatActivity.obBroadcast(vararg action: String, receive: (Context, Intent) -> Unit) {
  val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      receive(context, intent)
    }
  }
  lifecycle.addObserver(object : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
      super.onDestroy(owner)
      LocalBroadcastManager.getInstance(this@obBroadcast)
        .unregisterReceiver(receiver)
      this@obBroadcast.lifecycle.removeObserver(this)
    }
  })
  val filter = IntentFilter()
  action.forEach {
    filter.addAction(it)
  }
  LocalBroadcastManager.getInstance(this@obBroadcast)
    .registerReceiver(receiver, filter)
}

/**
 * context!! means the fragment must be attached when this is called, or it throws.
 */
fun Fragment.obBroadcast(vararg action: String, receive: (Context, Intent) -> Unit) {
  val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      receive(context, intent)
    }
  }
  lifecycle.addObserver(object : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
      super.onDestroy(owner)
      LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)
      this@obBroadcast.lifecycle.removeObserver(this)
    }
  })

  val filter = IntentFilter()
  action.forEach {
    filter.addAction(it)
  }
  LocalBroadcastManager.getInstance(context!!).registerReceiver(receiver, filter)
}

fun Fragment.sendLocalBroadcast(action: String, bundle: Bundle? = null) {
  val intent = Intent(action)
  // Extras are copied only when a bundle is given.
  if (bundle != null) intent.putExtras(bundle)
  LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
}

fun AppCompatActivity.sendLocalBroadcast(action: String, bundle: Bundle? = null) {
  val intent = Intent(action)
  if (bundle != null) intent.putExtras(bundle)
  LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
}

/**
 * Generic Context variant that builds the same intent as the activity and fragment variants above.
 */
fun Context.sendLocalBroadcast(action: String, bundle: Bundle? = null) {
  val intent = Intent(action)
  if (bundle != null) intent.putExtras(bundle)
  LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
}

/**
 * Reads a media file's duration in the background and hands it to block, which by default stores
 * it as the view's tag. The return value is always 0 because the result comes later. A null path
 * returns 0 and starts nothing.
 */
fun String?.getVoiceDuration(
  view: View,
  block: (View, Int) -> Unit = { v, it -> v.tag = it }
): Int {
  val path = this ?: return 0
  // Tags the view with the path, so a late result is dropped if the view was rebound to another
  // file meanwhile.
  view.setTag(R.id.tag_voice_count, path)
  val weak = WeakReference(view)
  Flowable.just(path).ioScheduler().flatMap {
    // Runs on the io scheduler. The duration metadata is in milliseconds, and the retriever is
    // released whether or not parsing succeeds.
    val retriever = MediaMetadataRetriever()
    try {
      retriever.setDataSource(path, mapOf<String, String>())
      val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
      Flowable.just(Integer.parseInt(duration))
    } catch (e: Exception) {
      e.printStackTrace()
      Flowable.error<Int>(e)
    } finally {
      retriever.release()
    }
  }.defaultScheduler().subscribe(object : DisposableSubscriber<Int>() {
    override fun onNext(t: Int?) {
      // The weak reference plus tag check means a collected view, or one now tagged with another
      // path, ignores the result.
      val targetView = weak.get().takeIf { it?.getTag(R.id.tag_voice_count) == path } ?: return
      block(targetView, t ?: 0)
    }

    override fun onComplete() {

    }

    // Errors were already printed in flatMap, so block is never called for them.
    override fun onError(t: Throwable?) {
    }
  })
  return 0
}

/**
 * Loads a banner by id and opens its target. INSIDE opens the web page with content and type 1,
 * EXTERNAL opens urlHtml, and SUPER_PLAYER opens the user profile with urlHtml as id. Other types
 * and null data do nothing.
 */
fun BaseActivity?.getBannerDetail(id: String?) {
  this ?: return
  Api.get().get("user/banner/$id")
    .defaultScheduler()
    .subscribe(object : RespSubscriber<BannerBean>(this, null) {
      override fun onSuccess(data: BannerBean?, msg: String) {
        data ?: return
        when (data.urlType) {
          BannerUrlType.INSIDE -> {
            val intent = Intent(this@getBannerDetail, WebViewActivity::class.java)
            fillIntentArguments(
              intent,
              arrayOf<Pair<String, Any?>>(
                "url" to data.content,
                "title" to data.title,
                "type" to 1
              )
            )
            this@getBannerDetail.startActivity(intent)
          }
          BannerUrlType.EXTERNAL -> {
            val intent = Intent(this@getBannerDetail, WebViewActivity::class.java)
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("url" to data.urlHtml, "title" to data.title))
            this@getBannerDetail.startActivity(intent)

          }
          BannerUrlType.SUPER_PLAYER -> {
            val intent = Intent(this@getBannerDetail, UserInfoActivity::class.java)
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("id" to data.urlHtml))
            this@getBannerDetail.startActivity(intent)
          }
          else -> {
          }
        }
      }

      override fun showToast(): Boolean {
        return true
      }

      override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
      }
    })
}

/**
 * Same flow as the activity version, using this fragment's context and startActivity.
 */
fun BaseFragment?.getBannerDetail(id: String?) {
  this ?: return
  Api.get().get("user/banner/$id")
    .defaultScheduler()
    .subscribe(object : RespSubscriber<BannerBean>(this, null) {
      override fun onSuccess(data: BannerBean?, msg: String) {
        data ?: return
        when (data.urlType) {
          BannerUrlType.INSIDE -> {
            val intent = Intent(this@getBannerDetail.context, WebViewActivity::class.java)
            fillIntentArguments(
              intent,
              arrayOf<Pair<String, Any?>>(
                "url" to data.content,
                "title" to data.title,
                "type" to 1
              )
            )
            this@getBannerDetail.startActivity(intent)
          }
          BannerUrlType.EXTERNAL -> {
            val intent = Intent(this@getBannerDetail.context, WebViewActivity::class.java)
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("url" to data.urlHtml, "title" to data.title))
            this@getBannerDetail.startActivity(intent)

          }
          BannerUrlType.SUPER_PLAYER -> {
            val intent = Intent(this@getBannerDetail.context, UserInfoActivity::class.java)
            fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("id" to data.urlHtml))
            this@getBannerDetail.startActivity(intent)
          }
          // Only here: FM asks the host activity to enter the room named by urlHtml. The cast
          // throws if the host is not a BaseActivity.
          BannerUrlType.FM -> {
            data.urlHtml?.let { (this@getBannerDetail.requireActivity() as BaseActivity).enterRoom(it) }
          }
          else -> {
          }
        }
      }

      override fun showToast(): Boolean {
        return true
      }

      override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
      }
    })
}

/**
 * Defaults to true when the autoPlay key was never written.
 */
fun isVideoAutoPlay(): Boolean {
  return MMKV.defaultMMKV().decodeBool("autoPlay", true)
}

//获取接单时间
fun getOrderAcceptTime(startTime: String?, endTime: String?): String {
  // Keeps the first five characters of each time, e.g. "22:00:00" becomes "22:00". Equal times
  // mean all day. Zero-padded HH:mm compares correctly as text, and a start after the end means
  // the range crosses midnight, so "22:00:00" and "06:00:00" give "22:00~次日06:00".
  var shortStartTime = (startTime ?: "")
  if (shortStartTime.length > 5) {
    shortStartTime = shortStartTime.substring(0, 5)
  }
  var shortEndTime = (endTime ?: "")
  if (shortEndTime.length > 5) {
    shortEndTime = shortEndTime.substring(0, 5)
  }
  return when {
    shortStartTime == shortEndTime -> "全天"
    shortStartTime <= shortEndTime -> "${shortStartTime}~${shortEndTime}"
    else -> "${shortStartTime}~次日${shortEndTime}"
  }
}

/**
 * Turns a comma list of weekday numbers 1..7 into text, grouping consecutive runs. Runs of at
 * least splitCount days become a range; shorter runs are listed. E.g. "1,2,3,5,6" gives [1,2,3]
 * and [5,6], shown as "周一至周三、周五、周六". Null input returns "", and a non-numeric item throws
 * NumberFormatException.
 */
fun getOrderWeekDay(agreeInScopeWeek: String?, splitCount: Int = 3): String {
  val weeks = agreeInScopeWeek
    ?.split(",")
    ?.map { it.toInt() } ?: return ""
  if (weeks.isEmpty()) return ""
  /*
  * 切割weekday：
  *   [[1,2,3],[5,6,7]]
  * 展示可接受时间:
  *   周一至周三、周五至周日
  * */
  var list: MutableList<Int>? = null
  val weekList = mutableListOf<MutableList<Int>>()
  for (i in weeks) {
    // A new group starts on the first day or whenever a day does not follow the one before, so the
    // input must be in ascending order for runs to form.
    if (list == null || list.last() + 1 != i) {
      list = mutableListOf()
      weekList.add(list)
    }
    list.add(i)
  }
  return weekList.map {
    if (it.size > splitCount - 1) {
      "${weekMap[it[0]]}至${weekMap[it[it.size - 1]]}"
    } else {
      it.joinToString("、", transform = {
        weekMap[it].toString()
      })
    }
  }.joinToString("、");
}

/**
 * Day numbers 1 to 7 mapped to labels, starting with Monday.
 */
internal val weekMap = mapOf(
  1 to "周一",
  2 to "周二",
  3 to "周三",
  4 to "周四",
  5 to "周五",
  6 to "周六",
  7 to "周日"
)

fun BaseActivity.showPayPlayDialog(
  id: String,
  imCode: String?,
  money: Double,
  nick: String? = "",
  type: Int = 0,
  block: (Int) -> Unit
) {
  PayPlayOrderDialog().apply {
    // nick and imCode are added only when non-empty, so the dialog finds them missing rather than
    // empty. block runs only for which == 1.
    arguments = bundleOf("id" to id, "money" to money, "type" to type)
    if (!nick.isNullOrEmpty()) arguments?.put("nick", nick)
    if (!imCode.isNullOrEmpty()) arguments?.put("imCode", imCode)
    setDialogListener { which, _ -> if (which == 1) block(which) }
  }.show(supportFragmentManager, "pay")
}

fun BaseActivity.showFinishPlayOrderDialog(block: () -> Unit) {
  // block runs only when the dialog reports which == 1.
  showConfirmDialog(
    "确认完成后钱款将打入大神账户，您无法再发起退款等售后申请，请谨慎操作",
    title = "请先确认大神已为你服务",
    right = "确定",
    block = { i, _ ->
      if (i == 1) {
        block()
      }
    }
  )
}

/**
 * Labels an epoch time against the device's today by matching yyyy-MM-dd strings: today, tomorrow
 * or the day after, else the MM-dd date and a space. HH:mm follows in every case.
 */
fun Long?.getOrderTime(): String {
  val calendar = Calendar.getInstance()
  val today00 = calendar.timeInMillis.toTime("yyyy-MM-dd")

  // Calendar is lenient by default, so setting DATE past the month's end rolls into the next
  // month.
  calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1)
  val tomorrow00 = calendar.timeInMillis.toTime("yyyy-MM-dd")

  calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1)
  val afterTomorrow00 = calendar.timeInMillis.toTime("yyyy-MM-dd")
  val timeStr0 = this?.toTime("yyyy-MM-dd")
  val day = when (timeStr0) {
    today00 -> "今天"
    tomorrow00 -> "明天"
    afterTomorrow00 -> "后天"
    else -> "${this?.toTime("MM-dd")} "
  }
  return "$day${this?.toTime("HH:mm")}"
}

/**
 * Builds a P2P custom message carrying the order attachment and returns it. It goes to
 * MsgService.sendMessage only when shouldSend returns true; the default returns false, so by
 * default the message is only built.
 */
fun sendOrderIMMessage(
  sessionId: String,
  id: String = "",
  state: Int,
  godCode: String,
  name: String,
  shouldSend: (IMMessage) -> Boolean = {
    false
  }
): IMMessage {
  val attachment = OrderInfoAttachment(id, state, godCode, name)
  val message = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.P2P, attachment)
  if (shouldSend.invoke(message)) {
    // 发送消息
    NIMClient.getService(MsgService::class.java).sendMessage(message, false)
  }

  return message
}

//发送订单状态
fun BaseFragment.safrSendOrderMsg(
  orderId: String,
  imCode: String,
  name: String,
  state: Int,
  godId: String,
  listener: (() -> Unit)? = null
) {
  log("devname mOrder.showId 0= " + orderId)
  //已有会话信息，直接发送
  if (imCode.isNotEmpty() && name.isNotEmpty() && godId.isNotEmpty()) {
    log("devname mOrder.showId 1= " + orderId)
    sendOrderIMMessage(imCode, orderId, state, godId, name)
  }
  //否则查询订单详情后发送
  else {
    // Otherwise loads the order and picks the session by role. listener runs after the request
    // succeeds or fails, but not on the direct path above.
    Api.get().get("play/order/$orderId")
      .defaultScheduler()
      .subscribe(object : RespSubscriber<OrderBean>(this, null) {
        override fun onSuccess(data: OrderBean?, msg: String) {

          this@safrSendOrderMsg.log("devname safrSendOrderMsg success ")

          if (data != null) {
            //当前用户是陪玩，则给用户端发送订单状态信息
            if (data.playerUserId == this@safrSendOrderMsg.getUserId()) {
              this@safrSendOrderMsg.log("mOrder.showId 2= " + orderId)
              // The current user is the order's player here, so the session is the customer's IM
              // account.
              sendOrderIMMessage(
                data.userImCode ?: "",
                orderId,
                state,
                data.playImCode ?: "",
                data.playNickName ?: ""
              )
            } else {
              this@safrSendOrderMsg.log("mOrder.showId 3= " + orderId)
              sendOrderIMMessage(
                data.playImCode ?: "",
                orderId,
                state,
                data.playImCode ?: "",
                data.playNickName ?: ""
              )
            }
          }
          listener?.invoke()
        }

        override fun showToast(): Boolean = true
        override fun onError(code: Int, msg: String?) {
          super.onError(code, msg)
          this@safrSendOrderMsg.log("devname safrSendOrderMsg error ")
          listener?.invoke()
        }
      })
  }
}

/**
 * Same flow as the BaseFragment version, with this activity as the owner of RespSubscriber.
 */
fun BaseActivity.safrSendOrderMsg(
  orderId: String,
  imCode: String,
  name: String,
  state: Int,
  godId: String,
  listener: (() -> Unit)? = null
) {
  log("devname mOrder.showId 0= " + orderId)
  //已有会话信息，直接发送
  if (imCode.isNotEmpty() && name.isNotEmpty() && godId.isNotEmpty()) {
    log("devname mOrder.showId 1= " + orderId)
    sendOrderIMMessage(imCode, orderId, state, godId, name)
  }
  //否则查询订单详情后发送
  else {
    Api.get().get("play/order/$orderId")
      .defaultScheduler()
      .subscribe(object : RespSubscriber<OrderBean>(this, null) {
        override fun onSuccess(data: OrderBean?, msg: String) {

          this@safrSendOrderMsg.log("devname safrSendOrderMsg success ")

          if (data != null) {
            //当前用户是陪玩，则给用户端发送订单状态信息
            if (data.playerUserId == (this@safrSendOrderMsg as Any).getUserId()) {
              this@safrSendOrderMsg.log("mOrder.showId 2= " + orderId)
              sendOrderIMMessage(
                data.userImCode ?: "",
                orderId,
                state,
                data.playImCode ?: "",
                data.playNickName ?: ""
              )
            } else {
              this@safrSendOrderMsg.log("mOrder.showId 3= " + orderId)
              sendOrderIMMessage(
                data.playImCode ?: "",
                orderId,
                state,
                data.playImCode ?: "",
                data.playNickName ?: ""
              )
            }
          }
          listener?.invoke()
        }

        override fun showToast(): Boolean = true
        override fun onError(code: Int, msg: String?) {
          super.onError(code, msg)
          this@safrSendOrderMsg.log("11 safrSendOrderMsg error ")
          listener?.invoke()
        }
      })
  }
}

/**
 * Counts each ASCII character as half and every other character as one, then truncates. "ab中"
 * gives 0.5 + 0.5 + 1 = 2, and "abc" gives 1.5, returned as 1. Each UTF-16 unit counts on its own,
 * so a surrogate pair counts 2.
 */
fun CharSequence.getCharLength(): Int {
  var valueLength = 0f
  for (i in 0 until length) {
    val temp = get(i)
    if (temp.toInt() < 128) {
      // ASCII字符，长度+0.5
      valueLength += 0.5f
    } else {
      // 其他字符，长度+1
      valueLength += 1f
    }
  }
  return valueLength.toInt()
}

// 将比例限制在0.95到1.6之间
fun Float.limitRatio(): Float {
  // E.g. 2.0 returns 1.6, 0.5 returns 0.95, and 1.2 is unchanged.
  var ratio = this
  if (ratio > 1.6) {
    ratio = 1.6f
  } else if (ratio < 0.95f) {
    ratio = 0.95f
  }
  return ratio
}
