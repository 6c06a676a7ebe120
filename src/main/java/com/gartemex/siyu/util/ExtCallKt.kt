/*
 * Top-level functions that take the receiver as their first parameter and forward to the matching
 * extension functions, for callers that pass the receiver as an argument. Each forwards its
 * arguments unchanged and in order, and repeats the extension's defaults where it declares them.
 * The functions whose extension is on Any accept null and substitute Unit, so the call always has
 * a non-null receiver.
 */
package com.gartemex.siyu.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.fragment.BaseFragment
import com.gartemex.siyu.net.DynamicCommentType
import com.netease.nimlib.sdk.media.player.AudioPlayer
import okhttp3.RequestBody

/*
 * The helpers of ExtKt.kt and AnimationDrawableExt.kt in the form some callers use: the receiver
 * passed as the first argument.
 */

fun toRequestBody(map: Map<String, Any?>): RequestBody = map.toRequestBody()

fun tintDrawable(drawable: Drawable?, color: Int): Drawable? = drawable.tintDrawable(color)

fun getOrderTime(time: Long?): String = time.getOrderTime()

/**
 * The default block stores the duration in the view's tag, so callers can read it back from the
 * view.
 */
fun getVoiceDuration(url: String?, view: View, block: (View, Int) -> Unit = { v, it -> v.tag = it }): Int =
    url.getVoiceDuration(view, block)

fun limitRatio(ratio: Float): Float = ratio.limitRatio()

fun getColorArgb(color: Int): IntArray = color.getColorArgb()

fun getAgeAndConstellation(birthday: Long?): Array<String> = birthday.getAgeAndConstellation()

fun getAgeAndConstellation(birthday: String?): Array<String> = birthday.getAgeAndConstellation()

fun copyToBoard(text: String?, context: Context) = text.copyToBoard(context)

fun selectVideo(activity: Activity?, requestCode: Int, maxTime: Int) = activity.selectVideo(requestCode, maxTime)

fun hideSoftWindow(view: View) = view.hideSoftWindow()

fun reset(drawable: AnimationDrawable) = drawable.reset()

fun saveBxZjCj(context: Context, isCheck: Boolean) = context.saveBxZjCj(isCheck)

fun getColorRes(context: Context, id: Int): Int = context.getColorRes(id)

fun <T> checkLoadMoreModule(adapter: BaseQuickAdapter<T, BaseViewHolder>?, block: (BaseLoadMoreModule) -> Unit) =
    adapter.checkLoadMoreModule(block)

/**
 * Null is swapped for Unit so the Any receiver is non-null; the gold profit is passed on as given,
 * null included.
 */
fun getGiftNumber(any: Any?, goldProfit: Float?): String = (any ?: Unit).getGiftNumber(goldProfit)

/**
 * There are two overloads, so either a Context or a Fragment can send; bundle defaults to null in
 * both.
 */
fun sendLocalBroadcast(context: Context, action: String, bundle: Bundle? = null) =
    context.sendLocalBroadcast(action, bundle)

fun sendLocalBroadcast(fragment: Fragment, action: String, bundle: Bundle? = null) =
    fragment.sendLocalBroadcast(action, bundle)

fun bindLifeCycle(player: AudioPlayer, lifecycle: Lifecycle) = player.bindLifeCycle(lifecycle)

/**
 * cId and cNick default to empty strings, and the callback receives an Int and a String from the
 * extension.
 */
fun showDynamicCommentDialog(
    activity: AppCompatActivity, blogId: String, uid: String, type: DynamicCommentType,
    cId: String = "", cNick: String = "", function: (Int, String) -> Unit
) = activity.showDynamicCommentDialog(blogId, uid, type, cId, cNick, function)

fun showDynamicCommentDialog(
    fragment: Fragment, blogId: String, uid: String, type: DynamicCommentType,
    cId: String = "", cNick: String = "", function: (Int, String) -> Unit
) = fragment.showDynamicCommentDialog(blogId, uid, type, cId, cNick, function)

fun getBannerDetail(activity: BaseActivity?, id: String?) = activity.getBannerDetail(id)

fun getBannerDetail(fragment: BaseFragment?, id: String?) = fragment.getBannerDetail(id)

/**
 * Forwards the same way for a BaseActivity or a BaseFragment; the listener is optional and
 * defaults to null.
 */
fun safrSendOrderMsg(
    activity: BaseActivity, orderId: String, imCode: String, name: String, state: Int, godId: String,
    listener: (() -> Unit)? = null
) = activity.safrSendOrderMsg(orderId, imCode, name, state, godId, listener)

fun safrSendOrderMsg(
    fragment: BaseFragment, orderId: String, imCode: String, name: String, state: Int, godId: String,
    listener: (() -> Unit)? = null
) = fragment.safrSendOrderMsg(orderId, imCode, name, state, godId, listener)

fun saveYangTc(context: Context, isTc: Boolean) = context.saveYangTc(isTc)

/**
 * These readers take any object, null included, and call the Any extension on it, or on Unit when
 * it is null.
 */
fun getPhone(any: Any?): String? = (any ?: Unit).getPhone()

fun getYangMode(any: Any?): Boolean = (any ?: Unit).getYangMode()

fun getYangTc(any: Any?): Boolean = (any ?: Unit).getYangTc()

fun getYdMode(any: Any?): Boolean = (any ?: Unit).getYdMode()

fun getScDMode(any: Any?): Boolean = (any ?: Unit).getScDMode()

fun getBxZjCj(any: Any?): Boolean = (any ?: Unit).getBxZjCj()

fun getBxZjDh(any: Any?): Boolean = (any ?: Unit).getBxZjDh()

fun getBxZjGm(any: Any?): Boolean = (any ?: Unit).getBxZjGm()

fun getDispatchNum(any: Any?): String = (any ?: Unit).getDispatchNum()

fun getUserId(any: Any?): String = (any ?: Unit).getUserId()

fun getUserIMInfo(any: Any?) = (any ?: Unit).getUserIMInfo()

fun logoutUser(context: Context) = context.logoutUser()

fun saveBxZjDh(context: Context, isCheck: Boolean) = context.saveBxZjDh(isCheck)

fun saveBxZjGm(context: Context, isCheck: Boolean) = context.saveBxZjGm(isCheck)

fun saveScdMode(context: Context, mode: Boolean) = context.saveScdMode(mode)

/**
 * The array is spread into the extension's vararg, and receive must be passed by name because it
 * comes after that vararg.
 */
fun obBroadcast(activity: AppCompatActivity, action: Array<out String>, receive: (Context, android.content.Intent) -> Unit) =
    activity.obBroadcast(*action, receive = receive)

fun obBroadcast(fragment: Fragment, action: Array<out String>, receive: (Context, android.content.Intent) -> Unit) =
    fragment.obBroadcast(*action, receive = receive)

/**
 * The defaults give a hidden-title confirmation that asks whether to give up editing, with 放弃 on
 * the right and 取消 on the left.
 */
fun showConfirmDialog(
    activity: FragmentActivity,
    msg: String = "是否放弃编辑？若放弃,已输入的内容不会保存",
    right: String = "放弃",
    left: String = "取消",
    title: String? = "",
    hideTitle: Boolean = true,
    hideLeft: Boolean = false,
    cancelable: Boolean = true,
    onDoItem: (Int, String) -> Unit
) = activity.showConfirmDialog(msg, right, left, title, hideTitle, hideLeft, cancelable, onDoItem)
