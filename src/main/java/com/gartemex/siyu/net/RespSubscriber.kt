/*
 * Turns a raw response body into a typed callback: onNext parses the JSON into Resp, whose payload
 * type the constructor recovers by reflection from the subclass's type argument, then calls
 * onSuccess or onError(code, msg). Thrown failures go to onError(Throwable), which maps them to a
 * message and code and then joins the same path, where the default shows a toast. Codes 2, 3, 4
 * and 401 also log out of the NIM session and broadcast a forced logout.
 */
package com.gartemex.siyu.net

import androidx.core.os.bundleOf

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.fragment.MyBaseFragment
import cn.kt.baselib.net.RequestHelper

import com.gartemex.siyu.bean.Resp
import com.gartemex.siyu.ui.main.LoginActivity
import com.gartemex.siyu.util.sendLocalBroadcast
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.`$Gson$Types`
import com.google.gson.reflect.TypeToken
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.ConnectException
import java.net.SocketTimeoutException

import okhttp3.ResponseBody

import retrofit2.HttpException

abstract class RespSubscriber<T> : HttpSubscriber<ResponseBody>, RespCallback<T> {
    object Error {
        const val SERVER_ERROR = ""
        const val PARSER_ERROR = ""
        const val NET_ERROR = ""
        const val REQUEST_ERROR = ""
    }

    private val mGson = Gson()

    private var mType: Type? = null

    constructor(httpHelper: RequestHelper) : super(httpHelper) {
        mType = getSuperclassTypeParameter(javaClass)
    }

    /**
     * Re-parameterizes the raw class of the declared argument with type, so one subclass can serve
     * several payloads: a subclass declared with List<Any> and given type User gets List<User>. A
     * null type, or a declared argument that is not generic, keeps the declared type.
     */
    constructor(httpHelper: RequestHelper, type: Type?) : super(httpHelper) {
        mType = getSuperclassTypeParameter(javaClass)
        if (type != null && mType is ParameterizedType) {
            val actualType = (mType as ParameterizedType).rawType
            val parameterized = TypeToken.getParameterized(actualType, type)
            mType = parameterized.type
        }
    }

    /**
     * The code stays -1 unless the throwable is an ApiException carrying its own code and message.
     */
    override fun onError(t: Throwable) {
        super.onError(t)
        t.printStackTrace()

        var code = -1
        val error: String = when (t) {
            is JsonSyntaxException -> ""
            is ConnectException -> ""
            is SocketTimeoutException -> ""
            is HttpException -> ""
            is ApiException -> {
                code = t.code
                t.msg ?: ""
            }
            else -> ""
        }
        onError(code, error)
    }

    override fun onNext(t: ResponseBody?) {
        super.onNext(t)
        if (t == null) {
            // A missing body takes the ApiException path with code -1.
            onError(ApiException(-1, ""))
        } else {
            try {
                // Builds Resp<mType> at runtime because the erased T cannot be handed to Gson, so
                // an mType of User gives Resp<User>. mType must be non-null by this point.
                val rawType = object : TypeToken<Resp<*>>() {}.rawType
                val parameterized = TypeToken.getParameterized(rawType, mType!!)
                val resp: Resp<T> = t.use { mGson.fromJson(it.charStream(), parameterized.type) }
                if (resp.isSuccess) {
                    onSuccess(resp.data, resp.msg)
                } else {
                    if (resp.code == 2 || resp.code == 3 || resp.code == 4 || resp.code == 401) {
                        // Value sent in the logout broadcast bundle: codes 2 and 401 give 3, code
                        // 3 gives 2 and code 4 gives 1.
                        var type = 0
                        when (resp.code) {
                            2 -> type = 3
                            3 -> type = 2
                            4 -> type = 1
                            401 -> type = 3
                        }
                        onError(resp.code, resp.msg)
                        NIMClient.getService(AuthService::class.java).logout()
                        if (check()) {
                            if (reference?.get() is LoginActivity) {
                                (reference?.get() as BaseActivity).sendLocalBroadcast("com.gartemex.siyu.action.LOGIN_OUT",
                                    bundleOf("type" to type))
                            } else if (reference?.get() is BaseActivity) {
                                (reference?.get() as BaseActivity).sendLocalBroadcast("com.gartemex.siyu.action.LOGIN_OUT", bundleOf("type" to type)) //强制返回登录
                            } else if (reference?.get() is BaseFragment) {
                                (reference?.get() as BaseFragment).sendLocalBroadcast("com.gartemex.siyu.action.LOGIN_OUT", bundleOf("type" to type))
                            } else if (reference?.get() is MyBaseFragment<*,*>) {
                                (reference?.get() as MyBaseFragment<*,*>).sendLocalBroadcast("com.gartemex.siyu.action.LOGIN_OUT", bundleOf("type" to type))
                            }
                        }
                    } else {
                        onError(resp.code, resp.msg)
                    }
                }
            } catch (e: JsonSyntaxException) {
                // JSON failures are sent back through onError(Throwable), so they reach
                // onError(code, msg) with code -1.
                onError(e)
            } catch (e: JsonIOException) {
                onError(e)
            }
        }
    }

    /**
     * The toast appears only when showToast() is true, the reference still holds an object and msg
     * is non-empty.
     */
    open fun onError(code: Int, msg: String?) {
        if (showToast() && reference != null) {
            reference?.get()?.let {
                if (!msg.isNullOrEmpty()) {
                    it.errorToast(msg)
                }
            }
        }
    }

    /**
     * Reads the first type argument of the runtime class's direct superclass, so object :
     * RespSubscriber<User>(helper) yields User and a raw superclass yields null. canonicalize
     * converts the result to Gson's own Type implementation.
     */
    private fun getSuperclassTypeParameter(subclass: Class<*>): Type? {
        val superclass = subclass.genericSuperclass
        if (superclass is Class<*>) {
            return null
        }
        val parameterized = superclass as ParameterizedType
        return `$Gson$Types`.canonicalize(parameterized.actualTypeArguments[0])
    }

    protected open fun showToast(): Boolean {
        return true
    }

    // onSuccess(resp, msg) is declared in RespCallback (Java), so overrides may type it nullable or not
}
