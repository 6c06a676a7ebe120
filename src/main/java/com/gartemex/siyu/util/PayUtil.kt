/*
 * Starts WeChat and Alipay payments from one shared object. initWeChatPay must run before
 * checkSupportWeChat or weChatPay; until then, and again after unregisterApp, both only print a
 * stack trace, and the check returns false. aliPay runs PayTask.payV2 inside a Flowable and turns
 * the returned resultStatus into a toast. Only status 9000 notifies anyone: first the listener
 * passed in, then a LiveEventBus event named global_pay_success, then every listener in
 * payListeners.
 */
package com.gartemex.siyu.util

import android.content.Context
import android.text.TextUtils
import android.widget.Toast

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.ioScheduler

import com.alipay.sdk.app.PayTask
import com.gartemex.siyu.bean.PayInfo
import com.gartemex.siyu.bean.PayResult
import com.gartemex.siyu.net.HttpSubscriber
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Flowable

import splitties.toast.createToast

object PayUtil {

    /**
     * Shared by the whole process; null before initWeChatPay and again after unregisterApp.
     */
    var iwxapi: IWXAPI? = null
    /**
     * 初始化微信支付sdk
     * @param context Context
     * @param appId String 公众号 ID
     * @return IWXAPI?
     */
    fun initWeChatPay(context: Context, appId: String): IWXAPI? {
        iwxapi = WXAPIFactory.createWXAPI(context,null)
        iwxapi?.registerApp(appId)
        return iwxapi
    }

    fun unregisterApp() {
        if (iwxapi != null) {
            iwxapi?.unregisterApp()
            iwxapi?.detach()
            // Clearing the field sends weChatPay and checkSupportWeChat back to their
            // not-initialised branch until initWeChatPay runs again.
            iwxapi = null
        }

    }
    /**
     * 检测是否支持微信支付
     * @param context Context
     * @return Boolean 是否支持
     */
    fun checkSupportWeChat(context: Context): Boolean {

        //检测是否支持jsapi pay
        if (iwxapi != null) {
            // Compares the installed WeChat's reported API level against a fixed minimum.
            return iwxapi!!.wxAppSupportAPI >= 570425345
        } else {

            try {
                // Throwing and catching at once only logs a stack trace; control then falls
                // through to return false.
                throw Exception("please init first")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return false
    }

    /**
     * 微信支付
     * @param payInfo PayInfo 支付信息
     */
    fun weChatPay(payInfo: PayInfo) {
        if (iwxapi != null) {
            val req = PayReq()
            req.appId = payInfo.appId
            req.partnerId = payInfo.partnerId
            req.prepayId = payInfo.prepayId
            req.nonceStr = payInfo.nonceStr
            req.timeStamp = payInfo.timeStamp
            // Each PayReq field is copied straight from PayInfo, with packageString filling
            // packageValue.
            req.packageValue = payInfo.packageString
            req.sign = payInfo.sign

            iwxapi?.sendReq(req)
        } else {
            try {
                throw Exception("please init first")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    val SDK_PAY_FLAG = 1

    /**
     * 支付宝支付
     * @param context Context
     * @param payInfo String 支付信息
     */
    fun aliPay(context: Context, payInfo: String,payListener: PayListener? = null) {
        // Any other context returns with no payment and no callback; past this check, context is
        // smart-cast to BaseActivity for PayTask and HttpSubscriber.
        if(context !is BaseActivity) return
        Flowable.just(payInfo)
            .ioScheduler()
            .flatMap { Flowable.just(PayTask(context).payV2(payInfo, true)) }
            .defaultScheduler()
            .subscribe(object : HttpSubscriber<Map<String,String>>(context) {
                override fun onNext(t: Map<String, String>) {
                    val payResult = PayResult(t)
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        context.createToast("支付成功", Toast.LENGTH_SHORT).show()
                        payListener?.onPaySuccess()
                        LiveEventBus.get<String>("global_pay_success").broadcast("success" ,true, true)
                        // toList copies the list first, so a listener that removes itself during
                        // onPaySuccess does not disturb the iteration; entries may be null, hence
                        // the safe call.
                        payListeners.toList().forEach {
                            it?.onPaySuccess()
                        }
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000” 代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            context.createToast("支付结果确认中", Toast.LENGTH_SHORT).show()
                        } else if (TextUtils.equals(resultStatus, "6001")){
                            context.createToast("支付取消", Toast.LENGTH_SHORT).show()
                        }else {
                            // 其他值判断为支付失败
                            context.createToast("支付失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })

    }


    /**
     * Allows null and duplicate entries; remove drops only the first match, so a listener added
     * twice stays registered once.
     */
    val payListeners =  arrayListOf<PayListener?>()
    fun addPayListener(listener: PayListener?) {
        payListeners.add(listener)
    }

    fun removePayListener(listener: PayListener?) {
        payListeners.remove(listener)
    }


}
