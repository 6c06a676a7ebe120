/*
 * Holds app-wide key strings, configuration values and a few mutable flags, so other code refers
 * to them by name instead of repeating literals. The const vals are compile-time constants copied
 * into each place that uses them, so changing one means recompiling its users. The plain vars are
 * shared mutable state that any caller can read or overwrite at runtime, with no synchronization.
 * The nested Action object groups the namespaced action strings.
 */
package com.gartemex.siyu.util

/**
 * As a Kotlin object, Const has a single instance created on first access, so each var holds one
 * value for the whole process.
 */
object Const {
    const val QQ_APP_ID = "YOUR_QQ_APP_ID"
    const val QQ_APP_SECRET = "YOUR_QQ_APP_SECRET"

    const val WX_APP_ID = "YOUR_WX_APP_ID"
    const val WX_APP_SECRET = "YOUR_WX_APP_SECRET"

    //各个App推送所生成的键值对，友盟后台可见是哪个app
    const val UMENG_KEY = "YOUR_UMENG_KEY"

    const val BAIDU_API_KEY = "YOUR_BAIDU_API_KEY"
    const val BAIDU_SECRET_KEY = "YOUR_BAIDU_SECRET_KEY"
    /**
     * The two token-cache keys are distinct strings, so the entries they name never overwrite each
     * other.
     */
    const val BAIDU_TOKEN_CACHE = "baiduTokenCache"
    const val BAIDU_TOKEN_CACHE2 = "baiduTokenCacheHead"

    const val CUSTOM_ACCOUNT = "5389135"

    const val NICK = "nick"
    const val AVATAR = "avatar"
    const val PHONE = "phone"
    const val USER_ID = "userId"
    const val TOKEN = "token"
    const val DATA = "data"
    const val ID = "id"
    const val showType = "showType"
    const val Type = "type"
    const val URL_TYPE = "urlType"
    const val USER_INFO = "userInfo"
    const val isYd = "isYd"
    const val FOCUS = "FOCUS" //关注
    const val NEAR = "NEAR" //附近
    const val HOT = "HOT" //热门
    const val RECOMMENDSUPER = "RECOMMEND_SUPER" //推荐

    const val AUTO_PLAY = "autoPlay" //游戏


    //余额兑换默认赠送的自由id
    var FREE_ID = "222" //自由
    /**
     * Read as milliseconds, 301_000 is five minutes plus one second (300,000 + 1,000). It is an
     * Int, while FREE_GIFT_TIME is a Long.
     */
    var FREE_ISSUE_TIME = 301_000 //5分钟

    //免费礼物
    var FREE_GIFT_TIME = 0L
    var FREE_GIFT_NUMBER = 0

    //美豆入账和支出权限配置     1 入账， 2 支出 ， 3 都有
    const val BX_ZJ_DH = "_BX_ZJ_DH_"
    const val BX_ZJ_CJ = "_BX_ZJ_CJ_"
    const val BX_ZJ_GM = "_BX_CJ_GM_"
    const val YANG_MODE = "_YANG_MODE" //抑郁症模式
    const val YANG_PSW = "_YANG_PSW" //抑郁症模式密码
    const val YANG_TC = "_YANG" //抑郁症提示


    //金额提现时，可提现和已提现信息
    const val GRABASINGLENUMBER = "GRABASINGLENUMBER"

    /**
     * Here the property names differ from their values: USER_IM_ID is "accId" and USER_IM_TOKEN is
     * "imToken". Lookups against stored data must use the string values.
     */
    const val USER_IM_ID = "accId"
    const val USER_IM_TOKEN = "imToken"
    const val SHOW_ROOM_ID = "showRoomID"
    const val FLOAT_ROOM_ID = "floatRoomID"

    /**
     * These flags start as false and nothing here resets them, so each keeps its last assigned
     * value until the process ends.
     */
    var isAudioOpen = false
    var isChatFloat = false

    //oss-可以放在assets文件下读取
    const val OSS_END_POINT = "http://oss-cn-chengdu.aliyuncs.com"
    const val OSS_AK = "YOUR_OSS_ACCESS_KEY_ID"
    const val OSS_AKS = "YOUR_OSS_ACCESS_KEY_SECRET"
    const val BUCKET_NAME = "zmyf-meet" //oss空间名

    //测试用的toast
    const val Sc_MODE = "SC_MODE"


    //消息类型用来区分vip显示是推荐还是奖赏
    const val PUSH_EVENT_SHOW_MESSAGE = "pushEventShowMessage" //用来告诉首页我有消息需要展示，推荐
    const val PUSH_EVENT_SHOW_ORDER = "pushEventShowOrder" //用来告诉首页我有消息需要展示，奖赏

    //webView加载类型：
    const val showNo = -1//不可点击的嘉宾列表
    /**
     * The load-type codes are -1, 1 and 2, and none is 0, so an unset int field that reads 0
     * matches none of them.
     */
    const val showContent = 1  // 免费看完整帖子
    const val showReward = 2  //奖赏

    // 搜索页面用户输入历史的缓存key
    const val SEARCH_GOD_HISTORY = "searchGodHistory" // 用户搜索确认的大神历史纪录key
    const val SEARCH_ROOMS_HISTORY = "searchRoomsHistory" // 用户搜索确认的房间历史纪录key
    const val SEARCH_GOODS_HISTORY = "searchGoodsHistory" // 用户搜索确认的商品历史纪录key


    const val IN_BOX_NUM = "inBoxNum" //存储在收纳盒中的道具数量
    var CHAT_IN_ROOM = false //当前语音房是否关闭公聊

    /**
     * DRESS_UP_AVATAR has the same string as AVATAR ("avatar"), so the two constants select the
     * same entry wherever they are used as keys.
     */
    const val DRESS_UP_AVATAR = "avatar" //头像
    const val DRESS_UP_BUBBLE = "bubble" //气泡
    const val DRESS_UP_IN_ANIMATION = "inAnimation" //入场动画

    const val PAGE_SIZE = 10
    const val RICH_XIN_PAGE_SIZE = 50

    //若用户输入的是下列范围内的内容，则开始计费
    val BILL_DETAILS_START_TYPE = listOf("CURRENCY_RECHARGE","JEWEL_RECHARGE","GIFT_BUY","ORDER_PAY")


    /**
     * Every action string here is distinct and shares one prefix. Their suffixes mix upper case,
     * lower case and dotted forms, so they must be copied exactly, not rebuilt from the constant
     * names.
     */
    object Action {
        const val ROOM_CLOSE_CHAT = "com.gartemex.siyu.action.ROOM_CLOSE_CHAT"
        const val ROOM_RANK_SHOW_TYPE = "com.gartemex.siyu.action.ROOM_RANK_SHOW_TYPE"
        const val SWITCH_ROOM_SOUND = "com.gartemex.siyu.action.SWITCH_ROOM_SOUND"
        const val DELETE_DYNAMIC = "com.gartemex.siyu.action.delete_dynamic"
        //语音房接受推送消息
        const val ROOM_RECEIVE_MESSAGE = "com.gartemex.siyu.action.ROOM_RECEIVE_MESSAGE"
        //语音房选中礼物
        const val SELECT_GIFT = "com.gartemex.siyu.action.SELECT_GIFT"
        //评论，点赞刷新
        const val REFRESH_COMMENT = "com.gartemex.siyu.action.refresh.comment"
        //关闭房间内输入框
        const val CLOSE_ROOM_INPUT = "com.gartemex.siyu.action.close.room.input"

        const val DRESS_BUBBLE_SELECT = "com.gartemex.siyu.action.DRESS_BUBBLE_SELECT"
        const val DRESS_BUBBLE_BUY = "com.gartemex.siyu.action.DRESS_BUBBLE_BUY"
        const val DRESS_BUBBLE_USE = "com.gartemex.siyu.action.DRESS_BUBBLE_USE"
        const val DRESS_BUBBLE_REMOVE = "com.gartemex.siyu.action.DRESS_BUBBLE_REMOVE"
        const val DRESS_CHECK_ALL_OR_HAVE = "com.gartemex.siyu.action.DRESS_CHECK_ALL_OR_HAVE"
        const val DRESS_ANIMATION_SELECT = "com.gartemex.siyu.action.DRESS_ANIMATION_SELECT"
        const val DRESS_ANIMATION_USE = "com.gartemex.siyu.action.DRESS_ANIMATION_USE"
        const val DRESS_ANIMATION_BUY = "com.gartemex.siyu.action.DRESS_ANIMATION_BUY"
        const val DRESS_ANIMATION_REMOVE = "com.gartemex.siyu.action.DRESS_ANIMATION_REMOVE"
        const val DRESS_AVATAR_USE = "com.gartemex.siyu.action.DRESS_AVATAR_USE"
        const val DRESS_AVATAR_BUY = "com.gartemex.siyu.action.DRESS_AVATAR_BUY"
        const val DRESS_AVATAR_REMOVE = "com.gartemex.siyu.action.DRESS_AVATAR_REMOVE"
        const val DRESS_AVATAR_SELECT = "com.gartemex.siyu.action.DRESS_AVATAR_SELECT"

        //默认选择第一个
        const val DRESS_AVATAR_SELECT_FIRST = "com.gartemex.siyu.action.DRESS_AVATAR_SELECT_FIRST"
        // Each *_SELECT_FIRST string differs from its plain *_SELECT counterpart, so matching on
        // one never matches the other.
        const val DRESS_BUBBLE_SELECT_FIRST = "com.gartemex.siyu.action.DRESS_BUBBLE_SELECT_FIRST"
        const val DRESS_ANIMATION_SELECT_FIRST = "com.gartemex.siyu.action.DRESS_ANIMATION_SELECT_FIRST"
        //登录退出
        const val LOGIN_OUT = "com.gartemex.siyu.action.LOGIN_OUT"

        //语音房小游戏，开始
        const val GAME_READY = "com.gartemex.siyu.action.GAME_READY"
        const val GAME_EVENT = "com.gartemex.siyu.action.GAME_EVENT"
        const val GAME_INVITER = "com.gartemex.siyu.action.GAME_INVITER"
        const val GAME_MESSAGE_ERROR = "com.gartemex.siyu.action.GAME_MESSAGE_ERROR"
        const val GAME_MESSAGE_CORRECT = "com.gartemex.siyu.action.GAME_MESSAGE_CORRECT"
        const val GAME_MESSAGE_QUIT = "com.gartemex.siyu.action.GAME_MESSAGE_QUIT"
        const val GAME_MESSAGE_SUCCESS = "com.gartemex.siyu.action.GAME_MESSAGE_SUCCESS"
        const val GAME_RECONNECTING = "com.gartemex.siyu.action.GAME_RECONNECTING"
        //刷新店铺订单
        const val REFRESH_STORE_ORDER = "com.gartemex.siyu.action.refresh_store_order"
    }
}
