/*
 * Walks the splash, login, third-party binding, password reset and registration screens under
 * Robolectric, checking the screens they open, the toasts they show and the server's state.
 * Companion helpers act as a user would. `start` builds whichever screen an intent names,
 * `returnResult` passes a finished child's result back to its parent, and `getCode` copies the SMS
 * code the server recorded into the code field. QQ and WeChat logins are supplied through system
 * properties, set before the click and cleared in finally. Each test uses its own phone numbers,
 * so accounts never collide.
 */
package com.gartemex.siyu

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.widget.MDatePicker

import com.gartemex.siyu.dialog.SelectTimeDialog
import com.gartemex.siyu.ui.main.ForgetPwdActivity
import com.gartemex.siyu.ui.main.fragment.ChatRoomMainFragment
import com.gartemex.siyu.ui.main.LauncherActivity
import com.gartemex.siyu.ui.main.LoginActivity
import com.gartemex.siyu.ui.main.MainActivity
import com.gartemex.siyu.ui.main.RegisterInfoActivity
import com.gartemex.siyu.ui.main.RegisterRecommendGodsActivity
import com.gartemex.siyu.ui.main.ThirdLoginBindPhoneActivity
import com.gartemex.siyu.ui.main.UsuallyPlayGamesActivity
import com.gartemex.siyu.ui.main.bean.RegisterUserBean
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV

import java.io.File
import java.io.FileOutputStream

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 3 and 7-12: a splash-ad target, QQ/WeChat login and phone binding, a reset password, registration. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading Host.server once before any test makes the server exist before the first
            // screen calls it.
            Host.server
        }

        private val app get() = RuntimeEnvironment.getApplication()

        /** An account of our own, as the operator's data file would hold it. */
        fun seedUser(phone: String, vararg fields: Pair<String, String>): JsonObject {
            // Every extra field is stored as a JSON string.
            val seed = JsonObject().apply { addProperty("phone", phone); fields.forEach { addProperty(it.first, it.second) } }
            Host.server.data().getAsJsonArray("users").add(seed)
            // The data is set back on the server before reading, and the returned object is the
            // one the server state holds, not the seed. That is why a test can later see fields
            // the server writes, such as wxUnionid after binding.
            Host.server.setData(Host.server.data())
            return Host.server.state().userBy("phone", phone)
        }

        /** The next intent for one of the app's own screens, waited for. */
        fun nextIntent(ms: Long = 5000): Intent {
            var next: Intent? = null
            // Intents with no component, such as the gallery pick, are consumed and skipped. Only
            // explicit intents for app screens count.
            check(Host.waitUntil(ms) { shadowOf(app).nextStartedActivity?.takeIf { it.component != null }?.also { next = it } != null }) { "no screen started" }
            return next!!
        }

        /**
         * setup takes the activity through create, start and resume, so its views exist on return.
         * The unchecked cast relies on the caller naming the right type.
         */
        fun <T : Activity> start(intent: Intent): T {
            @Suppress("UNCHECKED_CAST")
            return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
        }

        /** Hands [child]'s result back to [parent], which started it with [request], as the system does on finish. */
        fun returnResult(parent: Activity, request: Intent, child: Activity) {
            // The child must already be finishing, otherwise its result code and intent are not
            // final.
            assertTrue(child.isFinishing)
            shadowOf(parent).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
            Host.idle()
        }

        fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

        fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

        /** Clicks the visible text [text] on a dialog shown over the screen. */
        fun clickInDialog(activity: FragmentActivity, text: String) {
            // Dialogs are searched in two places: DialogFragment dialogs in the fragment manager
            // and plain dialogs Robolectric recorded as shown.
            val roots = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView } +
                    ShadowDialog.getShownDialogs().mapNotNull { it.window?.decorView }
            val v = roots.firstNotNullOfOrNull { find(it, text) }
            // If no dialog holds the text, the error names the screen so the failure shows what
            // was on it.
            checkNotNull(v) { "no \"$text\" in a dialog over ${Host.describe(activity)}" }.performClick()
            Host.idle()
        }

        fun find(view: View, text: String): View? = Host.find(view, text)

        /** Asks the server for a code on [screen] and types the code it sent into the code field. */
        fun getCode(screen: Activity, phone: String) {
            type(screen, R.id.etPhone, phone)
            // An earlier code for this phone is dropped, so the wait below ends only once the
            // server has recorded a new one.
            Host.server.state().sms.remove(phone)
            click(screen, R.id.tvGetCode)
            assertTrue(Host.waitUntil { Host.server.state().smsCode(phone) != null })
            type(screen, R.id.etCode, Host.server.state().smsCode(phone)!!)
        }

        /** The login screen with the protocol agreed, as the splash screen leaves a new user. */
        fun loginScreen(): LoginActivity = Host.launch(LoginActivity::class.java).also { click(it, R.id.tvProtocol) }

        /** A picture in the phone's gallery. */
        fun galleryImage(): File = File(app.cacheDir, "gallery-${System.nanoTime()}.png").also { f ->
            FileOutputStream(f).use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        /**
         * From the login screen: SMS login of a new [phone], then the profile (avatar from the gallery, cropped; [nick];
         * birthday; female), submitted. Returns the registration screen; the next screen is left to the caller.
         */
        fun register(phone: String, nick: String): RegisterInfoActivity {
            val login = loginScreen()
            getCode(login, phone)
            click(login, R.id.tvLogin)
            val reg = start<RegisterInfoActivity>(nextIntent())
            pickAvatar(reg)
            type(reg, R.id.etNick, nick)
            click(reg, R.id.tvBirthday)
            Host.idle()
            // single fails unless exactly one date dialog is showing.
            val dialog = reg.supportFragmentManager.fragments.filterIsInstance<SelectTimeDialog>().single()
            // This fixed date is what aNewUserRegistersAProfile expects as the stored birthday.
            dialog.requireView().findViewById<MDatePicker>(R.id.mDatePicker).setDate("2000-03-15")
            clickInDialog(reg, "确定")
            click(reg, R.id.rbFemale)
            click(reg, R.id.tvSubmit)
            return reg
        }

        fun pickAvatar(reg: RegisterInfoActivity) {
            // Storage permission is granted first, so tapping the avatar goes straight to the
            // picker screen.
            shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            click(reg, R.id.avatar)
            val pickerIntent = nextIntent()
            val picker = start<Activity>(pickerIntent)
            // button2 on the picker starts the gallery pick checked next.
            picker.findViewById<View>(android.R.id.button2).performClick()
            Host.idle()
            val gallery = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_PICK, gallery.action)
            // The gallery answers with a file URI to a fresh picture. The picker then finishes and
            // its result goes back to the registration screen.
            shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(galleryImage())))
            returnResult(reg, pickerIntent, picker)
            // The registration screen next starts a crop screen, whose finished result is also
            // passed back.
            val cropIntent = nextIntent()
            returnResult(reg, cropIntent, start(cropIntent))
        }

        /**
         * Depth-first search: returns the view itself if it is a WebView, else the first WebView
         * among its children.
         */
        fun webViewOf(view: View): WebView? = view as? WebView
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewOf(g.getChildAt(it)) } }
    }

    @Test
    fun tappingTheSplashAdOpensItsPage() {
        val launcher = Host.launch(LauncherActivity::class.java)
        // The ad is fetched asynchronously, so the tap waits until mAd is set.
        assertTrue(Host.waitUntil { launcher.mAd != null })
        click(launcher, R.id.imageView)
        val page = start<Activity>(nextIntent(2000))
        assertEquals("cn.kt.baselib.activity.WebViewActivity", page.javaClass.name)
        assertTrue(Host.texts(page).contains(launcher.mAd!!.title))
        // The page is checked against the HTML handed to loadData, which must contain the ad's
        // content.
        val shown = shadowOf(webViewOf(page.window.decorView)!!).lastLoadData.data
        assertTrue(shown, shown.contains(launcher.mAd!!.content))
    }

    @Test
    fun aRoomHallBannerOpensItsRoom() {
        val main = Host.login("13900000002", "god002")
        Host.idle(1000)
        val tab = checkNotNull(find(main.window.decorView, "聊天室")) { Host.describe(main) }
        (generateSequence(tab) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: tab).performClick()
        Host.idle(500)
        val hall = (main as FragmentActivity).supportFragmentManager.fragments.first { it is ChatRoomMainFragment }
        val banner = hall.requireView().findViewById<com.youth.banner.Banner<*, *>>(R.id.mBanner)
        // Elvis binds tighter than the comparison, so a missing adapter counts as zero items.
        assertTrue(Host.waitUntil { banner.adapter?.itemCount ?: 0 > 0 })
        // The banner's ViewPager2 keeps its pages in a RecyclerView, its first child, which is
        // searched for the current page.
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        assertTrue(Host.waitUntil { pages.findViewHolderForAdapterPosition(banner.currentItem) != null })
        pages.findViewHolderForAdapterPosition(banner.currentItem)!!.itemView.performClick()
        val room = nextIntent()
        assertEquals("com.gartemex.siyu.ui.im.audio.AudioRoomActivity", room.component!!.className)
        // The room opened is expected to take its id from the urlHtml of the first banner of type
        // FM.
        val fm = Host.server.state().list("banners").map { it.asJsonObject }.first { it["typeEnum"].asString == "FM" }
        assertEquals(fm["urlHtml"].asString, room.getStringExtra("id"))
    }

    @Test
    fun aKnownQQAccountLogsIn() {
        val user = seedUser("13710000201", "nickName" to "QQ老友", "qqUnionid" to "qq-13710000201")
        // The property holds the fields a QQ login returns, as key=value pairs separated by ';'.
        System.setProperty("siyu.share.QQ", "unionid=qq-13710000201;userID=qqopen201;nickname=QQ老友")
        try {
            val login = Host.launch(LoginActivity::class.java)
            click(login, R.id.tvQQ)
            // Before the protocol is agreed, the QQ button only shows a toast.
            assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "请确定阅读并同意用户协议和隐私政策" })
            click(login, R.id.tvProtocol)
            click(login, R.id.tvQQ)
            assertEquals(MainActivity::class.java.name, nextIntent().component!!.className)
            // After login the account's userId is expected in MMKV's default store.
            assertEquals(user["userId"].asString, MMKV.defaultMMKV().decodeString("userId", ""))
        } finally {
            System.clearProperty("siyu.share.QQ")
        }
    }

    @Test
    fun aNewWeChatLoginIsBoundToTheAccountOfAnExistingPhone() {
        val user = seedUser("13710000301", "nickName" to "微信绑定者")
        System.setProperty("siyu.share.Wechat", "unionid=wx-13710000301;openid=wxopen301;nickname=微信友")
        try {
            val login = loginScreen()
            click(login, R.id.tvWeChat)
            val bindIntent = nextIntent()
            val bind = start<ThirdLoginBindPhoneActivity>(bindIntent)
            getCode(bind, "13710000301")
            click(bind, R.id.tvLogin)
            assertTrue(Host.waitUntil { Host.texts(bind).contains("该手机号已注册，是否绑定到对应账号？") })
            clickInDialog(bind, "绑定")
            assertTrue(Host.waitUntil { bind.isFinishing })
            // `user` is the server's own object, so it shows the WeChat union id the server stored
            // when binding.
            assertEquals("wx-13710000301", user["wxUnionid"].asString)
            // The bind screen has finished, so its result goes back to login, which then opens the
            // main screen.
            returnResult(login, bindIntent, bind)
            assertEquals(MainActivity::class.java.name, nextIntent().component!!.className)
            assertEquals(user["userId"].asString, MMKV.defaultMMKV().decodeString("userId", ""))
        } finally {
            System.clearProperty("siyu.share.Wechat")
        }
    }

    @Test
    fun aNewQQLoginWithANewPhoneGoesOnToRegistrationAndBadInputIsRefused() {
        System.setProperty("siyu.share.QQ", "unionid=qq-13710000302;userID=qqopen302;nickname=新Q友")
        try {
            val login = loginScreen()
            click(login, R.id.tvQQ)
            val bind = start<ThirdLoginBindPhoneActivity>(nextIntent())
            click(bind, R.id.tvGetCode)
            // With an empty phone field, asking for a code is refused with a toast.
            assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast())
            getCode(bind, "13710000302")
            val code = Host.server.state().smsCode("13710000302")
            // Picks a code that is surely wrong: 222222 if the real code is 111111, otherwise
            // 111111.
            type(bind, R.id.etCode, if (code == "111111") "222222" else "111111")
            click(bind, R.id.tvLogin)
            assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" })
            // A wrong code opens no screen.
            assertNull(Host.nextStartedName())

            type(bind, R.id.etCode, code!!)
            click(bind, R.id.tvLogin)
            val reg = nextIntent()
            assertEquals(RegisterInfoActivity::class.java.name, reg.component!!.className)
            // The registration screen receives the bound phone and QQ union id in the serialized
            // "data" bean.
            val bean = reg.getSerializableExtra("data") as RegisterUserBean
            assertEquals("13710000302" to "qq-13710000302", bean.phone to bean.qqUnionid)
        } finally {
            System.clearProperty("siyu.share.QQ")
        }
    }

    @Test
    fun aForgottenPasswordIsResetBySmsCodeAndAWrongCodeIsRefused() {
        seedUser("13710000401", "nickName" to "忘记密码者", "password" to "old401")
        val login = loginScreen()
        // The login-type toggle is clicked before the forgot-password link is tapped.
        click(login, R.id.tvLoginType)
        click(login, R.id.tvForgetPwd)
        val forget = start<ForgetPwdActivity>(nextIntent())
        getCode(forget, "13710000401")
        val code = Host.server.state().smsCode("13710000401")!!
        // Same trick as in the QQ test: a code guaranteed to differ from the one sent.
        type(forget, R.id.etCode, if (code == "111111") "222222" else "111111")
        type(forget, R.id.etPwd, "new401")
        type(forget, R.id.etConfirmPwd, "new401")
        click(forget, R.id.tvSure)
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" })
        assertTrue(!forget.isFinishing)

        type(forget, R.id.etCode, code)
        click(forget, R.id.tvSure)
        assertTrue(Host.waitUntil { forget.isFinishing })
        assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast())
        // The login screen stays open underneath, so the new password is tried on it directly.
        type(login, R.id.etPhone, "13710000401")
        type(login, R.id.etPwd, "new401")
        click(login, R.id.tvLogin)
        assertEquals(MainActivity::class.java.name, nextIntent().component!!.className)
    }

    @Test
    fun aNewUserRegistersAProfile() {
        register("13710000501", "注册新人501")
        assertEquals(UsuallyPlayGamesActivity::class.java.name, nextIntent().component!!.className)
        val u = Host.server.state().userBy("phone", "13710000501")
        assertEquals("注册新人501", u["nickName"].asString)
        assertEquals("FEMALE", u["gender"].asString)
        assertTrue(u["avatar"].asString.startsWith(Host.server.baseUrl() + "files/"))
        // The birthday is stored as the time parserTime gives for the date set in the picker, with
        // the same pattern.
        assertEquals("2000-03-15".parserTime("yyyy-MM-dd"), u["birthday"].asLong)
    }

    @Test
    fun registrationWithoutAnAvatarOrWithATakenNickIsRefused() {
        val login = loginScreen()
        getCode(login, "13710000502")
        click(login, R.id.tvLogin)
        val reg = start<RegisterInfoActivity>(nextIntent())
        // Submitting with nothing filled in is refused first for the missing avatar.
        click(reg, R.id.tvSubmit)
        assertEquals("请上传头像!", ShadowToast.getTextOfLatestToast())

        pickAvatar(reg)
        // Uses the nickname of the seeded account 13900000001, which is already taken.
        type(reg, R.id.etNick, Host.server.state().userBy("phone", "13900000001")["nickName"].asString)
        click(reg, R.id.tvBirthday)
        Host.idle()
        clickInDialog(reg, "确定")
        click(reg, R.id.rbMale)
        Host.idle(1000)
        click(reg, R.id.tvSubmit)
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "昵称已存在" })
        // The refused registration must leave no account for the new phone.
        assertNull(Host.server.state().userBy("phone", "13710000502"))
    }

    @Test
    fun aNewUserPicksFavouriteGames() {
        register("13710000601", "爱玩601")
        val games = start<UsuallyPlayGamesActivity>(nextIntent())
        assertTrue(Host.waitUntil { games.findViewById<TextView>(R.id.tvGame1).text.isNotEmpty() })
        click(games, R.id.rlCenter)
        click(games, R.id.rlGame2)
        click(games, R.id.tvSubmit)
        assertEquals(RegisterRecommendGodsActivity::class.java.name, nextIntent().component!!.className)
        // Skills whose hotState is YES, in server order.
        val hot = Host.server.state().list("skills").map { it.asJsonObject }.filter { it["hotState"]?.asString == "YES" }
        val u = Host.server.state().userBy("phone", "13710000601")
        // hotFollow must hold the showIds of the first two hot skills, joined with commas.
        assertEquals(hot.take(2).joinToString(",") { it["showId"].asString }, u["hotFollow"].asString)
    }

    @Test
    fun skippingTheGamesAsksFirstThenOpensTheMainScreen() {
        register("13710000602", "跳过602")
        val games = start<UsuallyPlayGamesActivity>(nextIntent())
        click(games, R.id.tvSkip)
        Host.idle()
        // Skipping first shows a confirmation dialog, and only its confirm button opens the main
        // screen.
        assertTrue(Host.texts(games).contains("跳过后你将失去一群志趣相投的小伙伴"))
        clickInDialog(games, "确认跳过")
        assertEquals(MainActivity::class.java.name, nextIntent().component!!.className)
    }

    @Test
    fun aNewUserFollowsARecommendedGodAndEnters() {
        register("13710000701", "关注701")
        val games = start<UsuallyPlayGamesActivity>(nextIntent())
        Host.idle(500)
        // Submitting without picking games still leads to the recommended list.
        click(games, R.id.tvSubmit)
        val gods = start<RegisterRecommendGodsActivity>(nextIntent())
        val list = gods.findViewById<RecyclerView>(R.id.mRecyclerView)
        assertTrue(Host.waitUntil { list.childCount > 0 })
        val name = list.getChildAt(0).findViewById<TextView>(R.id.tvName).text.toString()
        list.getChildAt(0).findViewById<View>(R.id.tvFollow).performClick()
        assertTrue(Host.waitUntil { list.getChildAt(0).findViewById<TextView>(R.id.tvFollow).text == "已关注" })
        val me = Host.server.state().userBy("phone", "13710000701")["userId"].asString
        // The followed account is found by the nickname shown in the first row.
        val god = Host.server.state().userBy("nickName", name)["userId"].asString
        // The follow must be recorded on the server under this user's id, not only on the button.
        assertTrue(Host.server.state().following[me]!!.contains(god))
        click(gods, R.id.tvEnter)
        assertEquals(MainActivity::class.java.name, nextIntent().component!!.className)
    }
}
