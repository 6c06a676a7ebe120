/*
 * Collects the backend's endpoint paths and the helpers that call them through an ApiService built
 * by RRetrofit. Some helpers return an RxJava Flowable of the raw response; others subscribe
 * themselves and report through a callback. Relative paths resolve against BASE_URL, which is
 * fixed on first access from a system property. Helpers tied to the login read the user id from
 * loginUser(), and several of the self-subscribing ones store their result (user info, IM info)
 * before invoking their callback. Image and text checks go through Baidu's censor API, which first
 * needs an access token cached in MMKV per type and fetched again once it is stale.
 */
package com.gartemex.siyu.net

import android.content.Context

import cn.kt.baselib.net.ApiService
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.BitmapUtils
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.optInt
import cn.kt.baselib.utils.optLong
import cn.kt.baselib.utils.optString

import com.gartemex.siyu.bean.BDTokenInfo
import com.gartemex.siyu.bean.Resp
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.ui.main.bean.GodSkillIntroBean
import com.gartemex.siyu.ui.main.bean.SkillIntroBean
import com.gartemex.siyu.util.getUserId
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.saveUserImInfo
import com.gartemex.siyu.util.saveUserInfo
import com.gartemex.siyu.util.sendOrderIMMessage
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.mmkv.MMKV

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.subscribers.DisposableSubscriber

import java.io.File
import java.net.URLEncoder

import okhttp3.ResponseBody

/**
 * Singleton with no mutable state of its own besides the lazily computed URL properties below.
 */
object Api {
    //地址信息
    const val TEST_IP = "http://test.service.example"
    /**
     * Root used by BASE_URL when the "siyu.api" system property is unset; TEST_IP is not consulted
     * there.
     */
    const val BASE_IP = "https://api.service.example"
    /**
     * Ends with a slash, so the relative paths below are appended to it directly. The system property
     * "siyu.api" points the app at another server (the local stand-in in stubs/server).
     */
    val BASE_URL by lazy { "${System.getProperty("siyu.api", BASE_IP)}/" }
    /**
     * Lazy, so it is built from BASE_URL on first read; callers append the page id after the
     * trailing "id=".
     */
    val HTML_URL by lazy { "$BASE_URL${"user/sys/html"}?id=" }
    /**
     * Built as a full URL from BASE_URL, unlike the relative path constants around it.
     */
    val UNION_SAVE_URL by lazy { "${BASE_URL}user/union/specification" }
    //是否切换测试服务器
    const val CHANGE_URL_OPEN = false
    /**
     * 登录注册相关接口
     */
    //获取验证码接口地址
    const val SMS_CODE_GET_CODE = "user/smsCode/getCode"
    //验证验证码接口地址
    const val VALID_SMS_CODE = "user/smsCode/validateSmsCode"
    //登陆接口地址
    const val LOGIN_BY_QQ = "user/user/loginByQq"
    const val LOGIN_BY_WX = "user/user/loginByWeiChat"
    const val LOGIN_BY_PWD = "user/user/loginByPwd"
    const val LOGIN_BY_SMS = "user/user/loginBySms"
    const val ISFIRSTCZ = "user/user/firstRecharge"
    const val LOGIN_AND_REGISTER = "user/user/loginAndRegist"
    const val BIND_WECHAT_OR_QQ = "user/user/bindWaChatOrQq"
    const val REMOVE_WECHAT_OR_QQ = "user/user/removeWaChatOrQq"
    /**
     * Paths ending in a slash, like this one, GET_GOODS_DETAIL or GET_USER_INFO_DATA, expect an id
     * appended by the caller; getUserInfoData, for example, appends loginUser() to
     * GET_USER_INFO_DATA.
     */
    const val GET_USER_RECHARGE_COIN = "user/userRechargeLog/currency/"
    const val GET_USER_RECHARGE_JEWEL = "user/userRechargeLog/jewel/"
    const val GET_USER_BANK_DJ= "user/userBank/getFreeze"
    const val CANCELACCOUNT="user/user/unsubscribe"
    const val CANCELACCOUNT_READY="user/user/applyLogout"
    const val UPDATE_PWD_BY_SMS = "user/user/updatePwdBySms"
    const val SET_PWD = "user/user/traderPassword/"
    const val CHECK_PHONE_BIND_STATE = "user/user/checkPhone"
    const val CHECK_NICK_NAME = "user/user/checkNickName"
    const val CHECK_NICK_NAME_NEW = "user/userInfoApply"
    const val USER_UPDATE_PHONE = "user/user/updatePhone"
    const val GET_USER_BANK_DETAIL_DETAIL = "user/userBankDetail/detail"
    const val GET_USER_BANK_DETAIL_LIST = "user/userBankDetail/collection"
    const val GET_USER_RECHARGE_DETAIL_LIST = "user/userRechargeLog/consumptionList"
    const val USER_CHECK_OLD_PHONE = "user/user/checkOldPhone"
    //资源接口地址
    const val AREA_ALL = "user/sys/areaAll"
    const val GET_APP_SET_ALL = "user/appSet/collection/all"
    const val GET_SCHOOL_LIST = "user/sysUniversity/collection/all"
    const val GET_GOODS_LIST = "user/goods/collection"
    const val GET_GOODS_DETAIL = "user/goods/"
    const val GET_GOODS_EVALUATE_LIST = "user/goodsEvaluate/collection"
    const val orderTracking = "play/order/waitinglist"
    const val RAFFLENOTE = "chat/raffle/raffleNote"
    const val USER_APPLAY = "user/userInfoApply"
    /**
     * Lazy: the token read from the default MMKV store and getUserId() are captured once, at first
     * access, and kept for the rest of the process; the token is URL-encoded as UTF-8 so it stays
     * intact as a query value.
     */
    val GOOD_NUMBER_URL by lazy {
        "${BASE_URL}/#/beautiful_name?token=${URLEncoder.encode(MMKV.defaultMMKV().decodeString("token",""),"UTF-8")}&userid=${getUserId()}&type=android"
    }
    const val USER_GOODS_ORDER_INFO = "user/goodsOrder/info"
    const val GET_USER_GRADE_LIST = "user/user/gradeList"
    const val GET_GRADE_TITLE_LIST = "user/userGradeTitle/collection/all"
    const val GET_BANNER_LIST = "user/user/banner/collection"
    const val GET_DECORATE_AVATAR_LIST = "user/decorateAvatar/collection/all"
    /**
     * 用户相关接口
     */
    //获取用户私信通信账户信息
    const val GET_CHAT_IM_USER_INFO = "chat/yunXin/info"
    //更新用户信息
    const val USER_INFO = "user/userInfo"
    //更新用户媒体文件
    private const val USER_INFO_APPLY = "user/userInfoApply"
    //删除用户媒体文件
    const val DELETE_USER_MEDIA_FILE = "user/userInfoApply/media/"
    //通过通信ID获得用户信息
    const val GET_CHAT_IM_INFO = "chat/yunXin/"
    //获得配置状态
    const val GET_SET_STATUS = "user/user/getSetStatus"
    //用户配置列表
    const val GET_USER_SET = "user/userSet/"
    const val GET_USER_ADDRESS_LIST = "user/userAddress/collection/all"
    //用户提交配置信息
    const val USER_SETTING = "user/userSet"
    const val UserCheckApplyk = "user/userIdApply/checkApply"
    //用户提交认证
    const val USER_AUTH_APPLY = "user/userIdApply"
    //用户设置热门
    const val USER_SET_HOT_FOLLOW = "user/userInfo/setFollow"
    /**
     * Private; getRelationList and getBlackList both post to this path.
     */
    private const val USER_RELATION_LIST = "user/userRelation/collection/follow"
    //关注用户
    const val USER_RELATION_FOLLOW_USER = "user/userRelation/followUser"
    //用户取消关注
    const val CANCEL_USER_RELATION_FOLLOW_USER = "user/userRelation/cancel"
    const val USER_REPORT = "user/userReport"
    const val USER_ADDRESS = "user/userAddress"
    const val USER_STORE_ORDER_ADD = "user/goodsOrder/add"
    const val USER_STORE_ORDER_CONFIRM = "user/goodsOrder/confirm"
    const val GET_STORE_ORDER_DETAIL= "user/goodsOrder/"
    const val USER_STORE_EVALUATE_ORDER = "user/goodsOrder/evaluate"
    const val GET_STORE_ORDER_LIST = "user/goodsOrder/collection"
    const val USER_FEED_BACK = "user/userFeedback"
    const val DELETE_ORDER = "play/order"
    const val USER_ADDRESS_DEFAULT = "user/userAddress/default/"
    const val USER_CARD_INFO = "chat/userCard/info"
    /**
     * 脚印相关接口
     */
    private const val USER_FOOT_LIST = "user/userFoot/collection"

    //脚印删除
    const val USER_FOOT_CLEAN_UP = "user/userFoot/cleanUp"

    const val LotteryCjApi = "chat/raffle/random"
    const val LotteryCjGmRecordApi = "/chat/raffle/drawRecord"
    const val LotteryCjJcApi = "chat/raffle/buyRecord"
    const val LotteryCjRecordApi = "chat/raffle/raffleRecord"
    const val LotteryOhApi = "chat/raffle/raffleHistory"
    const val LotteryAllBagGife = "chat/raffle/packasck"
    const val LotteryJfDhApi = "chat/raffle/integralBuyGift"
    /**
     * 收藏相关接口
     */
    const val USER_COLLECT_GOODS_LIST = "user/userCollect/collection/goods"
    const val USER_COLLECT_DELETE_BATCH = "user/userCollect/batch"
    const val USER_COLLECT = "user/userCollect"
    const val USER_COLLECT_DELETE = "user/userCollect/delete"
    /**
     * 广场相关接口
     */
    const val GET_HOT_GOD_PLAYERS = "user/userSuperPlayer/collection/hot"
    const val DARKROOMTYPELIST = "user/userSet/darkRoom"
    const val DARKROOMTYPEDETAIL = " user/userSet/getDarkDetailed"
    const val LISTOFUNIONS = "user/union/list"
    const val UNIONINFORMATION_NOTJOIN = "user/union"
    const val UNIONINFORMATION_JOIN = "user/union/getUnionDetailed"
    const val EXITAUNION = "user/union/quitUnion"
    const val GUILDFLOW = "user/union/bill"
    const val JOINAUNION = "user/union/joinUnion"
    //动态列表
    const val GET_USER_BLOG_ALL = "blog/blogInfo/userAll"
    //添加点赞
    const val ADD_BLOG_PRAISE_LOG = "blog/blogInfo/giveLike"
    //动态详情
    const val GET_BLOG_INFO_DETAIL = "blog/blogInfo/detail"
    //评论列表
    const val GET_BLOG_COMMENT_LIST = "blog/blogInfo/userCommentAll"
    //评论动态
    const val ADD_BLOG_COMMENT = "blog/blogInfo/comment"
    //获得房间列表
    const val GET_CHAT_ROOM_LIST = "chat/fmRoom/collection"
    //进入房间
    const val ENTER_CHAT_ROOM = "chat/fmRoom/getIntoRoom"
    //获得排行榜
    const val GET_RANK_LIST = "chat/ranking/"
    //获得奖励列表
    const val GET_REWARD_LIST = "chat/giftReceiveLog/collection/blog"
    //获得礼物列表
    const val GET_USER_GIFT_LIST = "chat/giftReceiveLog/collection/receive"
    const val REWARD_USER_GIFT = "chat/giftReceiveLog"
    const val GET_GIFT_LIST = "chat/gift/collection"
    const val GET_HOT_SKILLS = "play/skill/collection/hot"
    const val GET_SKILL_COLLECTION_MORE = "play/skill/collection/more"
    const val GET_SKILL_COLLECTION = "play/skill/collection"
    const val GET_GOD_COLLECTION_QUICK_ORDER = "play/home/selection"
    const val NEARBY_GOD = "play/home/nearby/god"
    const val PLAY_HOME = "play/home"
    const val GET_SKILL_DETAIL = "play/skill/"
    const val PLAY_ALL_SKILL_LIST = "play/skill/collection/all"
    const val GET_USER_SKILL_LIST = "play/userSkill/collection"
    const val SKILL_APPLY = "play/skillApply"
    const val BANNER_DETAIL = "user/banner/"
    const val GET_USER_INFO_INFO = "user/userInfo/info"
    const val GET_USER_INFO_DATA = "user/userInfo/data/"
    const val GET_PLAY_WITH_BLOG_ALL = "blog/blogInfo/playWithBlogAll"
    const val GET_SYS_SET_BY_ID = "user/sys/body/"
    const val GET_USER_BANK = "user/userBank/"
    const val GET_USER_BANK_DETAIL_COLLECTION = "user/userBankDetail/collection"
    const val GOD_ROB_SETTING = "play/userSkill/agreeOrderSet"
    const val GOD_DISPATCH_SETTING = "play/userSkill/robOrderSet"
    const val GET_DECORATE_AVATAR_MENU_SETTING = "/play/menu/setting"
    const val clearSystemNotification = "user/userNotice/look/allMsg"
    /**
     * 麦位相关接口
     */
    const val swRtcToken = "chat/agora/rtcToken"
    const val fmRenew = "chat/giftReceiveLog/watch"
    const val HUGMIKE = "chat/fmBox/abdicate"
    /**
     * 麦序相关接口
     */
    const val APPLY_QUEUE = "chat/fmBox/queue/apply"
    const val CANCEL_QUEUE = "chat/fmBox/queue/cancel"

    const val CHAT_NETLESS_INVITE = "chat/netLess/invite"

    /**
    上传动态接口
     */
    const val ADD_BLOG = "blog/blogInfo"
    /**
     * Path on the app's own server that issues the Baidu access token; getBaiDuAK queries it with
     * the requested type.
     */
    private const val BAIDU_TOKEN = "user/sys/baidu/auth"
    /** The moderation host; "siyu.aip" (else "siyu.api", the local stand-in) points it at another server. */
    private val AIP by lazy { System.getProperty("siyu.aip", System.getProperty("siyu.api", "https://aip.baidubce.com")) }
    /**
     * Full URLs built on AIP, not paths relative to BASE_URL; each resolves AIP on its own first
     * use.
     */
    private val BAIDU_IMAGE_CENSOR by lazy { "$AIP/rest/2.0/solution/v1/img_censor/v2/user_defined" }
    private val BAIDU_TEXT_CENSOR by lazy { "$AIP/rest/2.0/solution/v1/text_censor/v2/user_defined" }

    /**
     * Creates an ApiService from RRetrofit's instance on every call; each helper below starts its
     * request here.
     */
    fun get(): ApiService {
        return RRetrofit.getInstance().create(ApiService::class.java)
    }

    /**
     * Property form of get(); each read calls create again instead of returning a stored instance.
     */
    val service: ApiService get() = get()
    /**
     * Alias for HTML_URL, so reading it also triggers that lazy build.
     */
    val h5Url: String get() = HTML_URL
    /**
     * Posts to the same path as ADD_BLOG, with the dynamic serialized by toRequestBody.
     */
    fun publishDynamic(dynamic: com.gartemex.siyu.ui.main.bean.PublishDynamic): Flowable<ResponseBody> = get().post("blog/blogInfo", dynamic.toRequestBody())

    fun getCustomPhone(): Flowable<ResponseBody> {
       // Requests the system setting with id 6, giving the path "user/sys/body/6".
       return get().post(GET_SYS_SET_BY_ID + "6")
    }

    /**
     * 获取用户IM信息
     */
    fun getUserIMInfoFromServer(block: (JsonObject) -> Unit = {}) {
        get().get(GET_CHAT_IM_INFO + loginUser()).defaultScheduler()
            .subscribe(object : DisposableSubscriber<ResponseBody>() {
                // A null body is ignored; otherwise the reply is parsed as Resp<JsonObject>
                // straight from the body's character stream.
                override fun onNext(t: ResponseBody?) {
                    t?.let { res ->
                        val json = Gson().fromJson<Resp<JsonObject>>(res.charStream(),
                            object : TypeToken<Resp<JsonObject>>() {}.type
                        )
                        // A failed reply or null data ends silently, so block is not called and
                        // the caller gets no signal.
                        if (json.isSuccess) {
                            // saveUserImInfo runs before block, so storage is updated before the
                            // caller sees the data.
                            json.data?.let { data ->
                                saveUserImInfo(data)
                                block(data)
                            }
                        }
                    }
                }

                override fun onComplete() {
                }

                // Errors end here without calling block.
                override fun onError(t: Throwable?) {
                }
            })
    }

    /**
     * The typeEnum query value is the enum constant's name.
     */
    fun getBanner(type: BannerType): Flowable<ResponseBody> {
       return get().get("user/banner/collection/all", mapOf("typeEnum" to type.name))
    }

    /**
     * Builds the paged body and leaves out the optional filters. Example: userId "u1",
     * RelationType.ALL, word null, pageNo 1 gives {pageNo=1, pageSize=10, userId=u1}.
     */
    fun getRelationList(userId: String, relationType: RelationType, word: String? = null, pageNo: Int, pageSize: Int = 10): Flowable<ResponseBody> {
        val map = mutableMapOf<String, Any>().apply {
            put("pageNo", pageNo)
            put("pageSize", pageSize)
            // Null or empty search text is omitted instead of being sent as an empty value.
            if (!word.isNullOrEmpty())
                put("word", word)
            // ALL leaves the key out; any other constant is sent by name.
            if (relationType != RelationType.ALL)
                put("relationType", relationType.name)
            put("userId", userId)
        }
        return get().post(USER_RELATION_LIST, map.toRequestBody())
    }

    /**
     * Builds the same body as getRelationList and posts it to the same USER_RELATION_LIST path.
     */
    fun getBlackList(userId: String, relationType: RelationType, word: String? = null, pageNo: Int, pageSize: Int = 10): Flowable<ResponseBody> {
        val map = mutableMapOf<String, Any>().apply {
            put("pageNo", pageNo)
            put("pageSize", pageSize)
            if (!word.isNullOrEmpty())
                put("word", word)
            if (relationType != RelationType.ALL)
                put("relationType", relationType.name)
            put("userId", userId)
        }
        return get().post(USER_RELATION_LIST, map.toRequestBody())
    }

    /**
     * PUT with all three values as strings; inBoxNum is passed through as given, not parsed.
     */
    fun forciblyHugTheWheat(roomId: String, userId: String,inBoxNum: String): Flowable<ResponseBody> {
        return get().put(HUGMIKE, mapOf(
            "roomId" to roomId,
            "userId" to userId,
            "inBoxNum" to inBoxNum
        ).toRequestBody())
    }
    /**
     * Every key is always sent; the foot type goes by enum name, and pageSize defaults to 10.
     */
    fun getUserFootList(userId: String, type: FootType, pageNo: Int, pageSize: Int = 10): Flowable<ResponseBody> {
        val map = mutableMapOf<String, Any>().apply {
            put("pageNo", pageNo)
            put("pageSize", pageSize)
            put("userId", userId)
            put("type", type.name)
        }
        return get().post(USER_FOOT_LIST, map.toRequestBody())
    }

    /**
     * Two-step chain: FileUpload.uploadMedia uploads the local file at path, then its emitted
     * value is posted as resourcesUrl. Both steps use ioScheduler, so results arrive off the
     * calling thread unless the caller switches; a failed upload skips the post.
     */
    fun updateUserResource(type: MediaType, path: String, sourceUrl: String?): Flowable<ResponseBody> {
        return FileUpload.uploadMedia(File(path), type)
            .ioScheduler()
            .flatMap {
                val map = mutableMapOf<String, Any>().apply {
                    put("userId", loginUser())
                    put("type", type.name)
                    put("resourcesUrl", it)
                    // sourceUrl is sent only when non-empty.
                    if(!sourceUrl.isNullOrEmpty())
                       put("sourceUrl",sourceUrl)
                }
                get().post(USER_INFO_APPLY, map.toRequestBody()).ioScheduler()
            }
    }

    /**
     * The caller supplies the whole body; it is sent as a PUT without adding the user id.
     */
    fun updateUserInfo(map: Map<String, Any>): Flowable<ResponseBody> {
        return get().put(USER_INFO, map.toRequestBody())
    }

    /**
     * 获取用户设置状态
     */
    fun getUserSetStatus(): Flowable<ResponseBody> {
        // The query carries only the logged-in user's id.
        return get().get(GET_SET_STATUS, mapOf("userId" to loginUser()))
    }

    //优先使用未过期的缓存token，否则重新获取并缓存
    internal fun getBaiDuAK(type: Int): Flowable<BDTokenInfo> {
        // Type 2 has its own cache entry and every other type shares the second one, so a token
        // fetched for type 2 never overwrites the other.
        val cacheKey = if (type == 2) "baiduTokenCacheHead" else "baiduTokenCache"
        // Returns the cached token early when present and fresh. A missing MMKV store, an empty
        // entry or a stale token all yield null, which selects the network branch after the elvis.
        return MMKV.defaultMMKV()?.decodeString(cacheKey, "")?.let {
            if (it.isNotEmpty()) {
                val info =
                    Gson().fromJson<BDTokenInfo>(it, object : TypeToken<BDTokenInfo>() {}.type)
                // Fresh while the time since addTime stays below expires_time minus 20. Example:
                // addTime 1000 and expires_time 5000 keep the cache in use until currentTimeMillis
                // reaches 5980.
                if (System.currentTimeMillis() - info.addTime < info.expires_time - 20) {
                    return@getBaiDuAK Flowable.just(info)
                }
            }
            return@let null
        } ?: get().get(BAIDU_TOKEN, mapOf("type" to type)).ioScheduler().flatMap {
            val json = Gson().fromJson<Resp<JsonObject>>(it.charStream(),
                object : TypeToken<Resp<JsonObject>>() {}.type
            )
            // A failed Resp becomes an ApiException with code 111 and the server message, failing
            // the Flowable.
            if (!json.isSuccess) Flowable.error(ApiException(111, json.msg))
            else {
                // addTime comes from the server's sysTime, while the freshness check above uses
                // the device's currentTimeMillis. A success reply with null data throws here, and
                // flatMap turns that into an error.
                val info = BDTokenInfo(
                    json.data!!.optString("accessToken"),
                    json.data!!.optLong("expiresIn"),
                    json.sysTime
                )
                // Cached as JSON under the type's key, so later calls take the early-return path
                // until the token goes stale.
                Gson().toJson(info).apply {
                    MMKV.defaultMMKV()?.encode(cacheKey, this)
                }
                Flowable.just(info)
            }
        }
    }

    /**
     * Compresses the image, base64-encodes it, gets a token, then posts to the image censor. On
     * acceptance it emits the compressed file, not the one at filePath. The image and file vars
     * are written by earlier stages and read by later ones, so the stages' order matters.
     */
    fun baiduImageCensor(context: Context, filePath: String, type: Int = 1): Flowable<File> {
        var image = ""
        var file: File? = null
        return Flowable.just(filePath).ioScheduler()
            .flatMap {
                // Keeps the compressed file for the final emission.
                file = BitmapUtils.compressImageFile(it)
                return@flatMap Flowable.just(file)
            }
            .flatMap {
                val s = BitmapUtils.decodeBase64FromPath(context, it!!.absolutePath)
                // An empty base64 string fails fast with code 110, before any token is requested.
                if (s.isEmpty()) {
                    Flowable.error(ApiException(110, "图片数据有误"))
                } else {
                    Flowable.just(s)
                }
            }
            .flatMap {
                // Saves the encoded image for the request stage, since the value flowing on from
                // here is the token.
                image = it
                return@flatMap getBaiDuAK(type)
            }.flatMap {
                // The map carries the token, the base64 image and imgType 0.
                return@flatMap get().post(
                    BAIDU_IMAGE_CENSOR,
                    mapOf("access_token" to it.token, "image" to image, "imgType" to 0, "" to "")
                ).ioScheduler().flatMap { res ->
                    val json = Gson().fromJson(res.charStream(), JsonObject::class.java)
                    // An error_code field means the censor call itself failed; its error_msg is
                    // surfaced with code 112.
                    if (json.has("error_code")) {
                        Flowable.error(ApiException(112, json.optString("error_msg")))
                    } else {
                        // conclusionType 1 or 4 passes. Any other value, including a missing field
                        // read as 0, rejects with code 112.
                        when (json.optInt("conclusionType", 0)) {
                            1, 4 -> Flowable.just(file)
                            else -> Flowable.error(ApiException(112, "图片不合规，请删除后重试！"))
                        }
                    }
                }
            }
    }

    /**
     * Same token and verdict handling as baiduImageCensor, but emits the censor reply JSON on
     * acceptance.
     */
    fun baiDuTextCensor(text: String, type: Int = 1): Flowable<JsonObject> {
        return getBaiDuAK(type).flatMap {
            return@flatMap get().post(
                BAIDU_TEXT_CENSOR,
                mapOf("access_token" to it.token, "text" to text)
            ).ioScheduler().flatMap { res ->
                val json = Gson().fromJson(res.charStream(), JsonObject::class.java)
                if (json.has("error_code")) {
                    Flowable.error(ApiException(112, json.optString("error_msg")))
                } else {
                    // 1 or 4 accepts; a missing conclusionType defaults to 0 and is rejected as
                    // sensitive text.
                    when (json.optInt("conclusionType", 0)) {
                        1, 4 -> Flowable.just(json)
                        else -> Flowable.error(
                            ApiException(
                                112,
                                "存在敏感词汇，请删除后重试！"
                            )
                        )
                    }
                }
            }
        }
    }

    //获取用户信息
    fun getUserInfoData(helper: RequestHelper = object :
        RequestHelper {
        // The default helper ignores every hook: the subscription is not tracked and errorToast
        // does nothing.
        override fun onBindHelper(disposable: Disposable) {
        }

        override fun onRequestFinish() {
        }

        override fun errorToast(msg: String?) {
        }

    }, block: (UserBean?) -> Unit = {}){
        get().get(GET_USER_INFO_DATA+ loginUser()).defaultScheduler().subscribe(object:
            RespSubscriber<UserBean>(helper) {
            // saveUserInfo runs only for a non-null result, but block is called either way, so
            // block must handle null.
            override fun onSuccess(result: UserBean?, msg: String?) {
                result?.let {
                    saveUserInfo(it)
                }
                block(result)
            }
            override fun onError(code: Int, msg: String?) {
              super.onError(code, msg)
            }
            // Opts in to RespSubscriber's toast handling.
            override fun showToast(): Boolean = true
        })
    }

    //关注用户
    fun followUser( id:String): Flowable<ResponseBody> {
        // Passes the plain map to post, unlike most helpers here, which convert the map with
        // toRequestBody first.
        return get().post(
                Api.USER_RELATION_FOLLOW_USER,
                mapOf(
                        "userId" to loginUser(),
                        "followUserId" to id
                )
        )
    }

    //取消关注用户
    fun cancelFollowUser( id:String): Flowable<ResponseBody> {
        // PUT with the same two keys as followUser, also passed as a plain map.
        return get().put(
                Api.CANCEL_USER_RELATION_FOLLOW_USER,
                mapOf(
                        "userId" to loginUser(),
                        "followUserId" to id
                )
        )
    }

    //状态动点赞
    fun blogPraise(dynamicId: String, targetId: String, type: DynamicPraiseType): Flowable<ResponseBody> {
        // targetId is sent as commentId, and the praise type is sent by enum name.
        return get().put(
                ADD_BLOG_PRAISE_LOG,
                mapOf(
                        "userId" to loginUser(),
                        "id" to dynamicId,
                        "commentId" to targetId,
                        "type" to type.name
                ).toRequestBody()
        )
    }

    //获取房间列表
    fun getRoomList(type: String,page:Int,pageSize: Int = 10,word: String=""): Flowable<ResponseBody> {
        // word is added after the map is built, and only when non-empty; pageSize defaults to 10.
        val map = mutableMapOf<String, Any>().apply {
            put("userId", loginUser())
            put("type", type)
            put("pageNo", page)
            put("pageSize", pageSize)
        }
        if (word.isNotEmpty())
            map["word"] = word
        return get().post(
                GET_CHAT_ROOM_LIST,
                map.toRequestBody()
        )
    }
    //进入房间
    fun enterRoom(id:String,pwd: String? = null): Flowable<ResponseBody> {
        val map = mutableMapOf<String, Any>().apply {
            put("userId", loginUser())
            put("id", id)
        }
        // The password key is omitted for a null or empty pwd.
        if (!pwd.isNullOrEmpty())
            map["password"] = pwd
        return get().post(
                ENTER_CHAT_ROOM,
                map.toRequestBody()
        )
    }

    /**
     * Self-subscribing: block receives the JsonObject only when the request succeeds with a
     * non-null result; errors take RespSubscriber's default handling.
     */
    fun collect(helper: RequestHelper,type: String, id:String,block: (JsonObject) -> Unit){
        get().post(
                Api.USER_COLLECT,
                mapOf(
                        "userId" to loginUser(),
                        "type" to type,
                        "targetId" to id
                ).toRequestBody())
                .defaultScheduler()
                .subscribe(object :RespSubscriber<JsonObject>(helper){
                    override fun onSuccess(result: JsonObject?, msg: String?) {
                        result?.let {
                            block(it)
                        }
                    }
                    override fun showToast(): Boolean = true
                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                    }
                })
    }

    /**
     * Mirror of collect, using DELETE on USER_COLLECT_DELETE with the same body keys.
     */
    fun deleteCollect(helper: RequestHelper,type: String, id:String,block: (JsonObject) -> Unit){
        get().delete(
                Api.USER_COLLECT_DELETE,
                mapOf(
                        "userId" to loginUser(),
                        "type" to type,
                        "targetId" to id
                ).toRequestBody())
                .defaultScheduler()
                .subscribe(object :RespSubscriber<JsonObject>(helper){
                    override fun onSuccess(result: JsonObject?, msg: String?) {
                        result?.let {
                            block(it)
                        }
                    }
                    override fun showToast(): Boolean = true
                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                    }
                })
    }

    /**
     * Fetches play/order/repeat/{id} and repackages the result: userInfoVo becomes user and
     * skillVo becomes skill of a new GodSkillIntroBean. A null result calls nothing.
     */
    fun againOrder(helper: RequestHelper,id:String,block: (GodSkillIntroBean) -> Unit){
        get().get("play/order/repeat/$id").defaultScheduler().subscribe(object :RespSubscriber<SkillIntroBean>(helper){
            override fun onSuccess(result: SkillIntroBean?, msg: String?) {
                result?.let {
                    val bean = GodSkillIntroBean().apply {
                        user = it.userInfoVo
                        skill = it.skillVo
                    }
                    block(bean)
                }
            }
            override fun showToast(): Boolean = true
            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }
        })
    }

    //完成接单
    fun finishPlayOrder(helper: RequestHelper,id: String,imCode: String?,playerCode: String?,shouldSend: (IMMessage) -> Boolean = { true }, block: (JsonElement?) -> Unit){
        get().put(
                "play/order/complete",
                mapOf(
                        "userId" to loginUser(),
                        "orderId" to id
                ).toRequestBody()
        ).defaultScheduler().subscribe(object :RespSubscriber<JsonElement>(helper){
            // Runs only after the server confirms. It passes 4 to sendOrderIMMessage before
            // calling block; null imCode and playerCode become empty strings, nick is always empty
            // here, and shouldSend is forwarded unchanged.
            override fun onSuccess(result: JsonElement?, msg: String?) {
                sendOrderIMMessage(imCode?:"",id,4,playerCode?:"","",shouldSend)
                block(result)
            }
            override fun showToast(): Boolean = true
            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }
        })
    }

    //接单
    fun acceptOrder(helper: RequestHelper,id: String,imCode: String?,playerCode: String?,nick: String?,shouldSend: (IMMessage) -> Boolean = { true },block: (JsonElement?) -> Unit){
        get().put(
                "play/order/accept",
                mapOf(
                        "userId" to loginUser(),
                        "orderId" to id
                ).toRequestBody()
        ).defaultScheduler().subscribe(object :RespSubscriber<JsonElement>(helper){
            // Same flow as finishPlayOrder, but passes 2 and forwards nick, with null mapped to an
            // empty string.
            override fun onSuccess(result: JsonElement?, msg: String?) {
                sendOrderIMMessage(imCode?:"",id,2,playerCode?:"",nick?:"",shouldSend)
                block(result)
            }
            override fun showToast(): Boolean = true
            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }
        })
    }

    //开始服务
    fun startPlayOrderService(helper: RequestHelper,id: String,imCode: String?,playerCode: String?,nick: String?,shouldSend: (IMMessage) -> Boolean = { true }, block: (JsonElement?) -> Unit){
        get().put(
                "play/order/startService",
                mapOf(
                        "userId" to loginUser(),
                        "orderId" to id
                ).toRequestBody()
        ).defaultScheduler().subscribe(object :RespSubscriber<JsonElement>(helper){
            // Passes 3; as in the other order helpers, the IM message goes out before block and
            // only on success.
            override fun onSuccess(result: JsonElement?, msg: String?) {
                sendOrderIMMessage(imCode?:"",id,3,playerCode?:"",nick?:"",shouldSend)
                block(result)
            }
            override fun showToast(): Boolean = true
            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }
        })
    }

}
