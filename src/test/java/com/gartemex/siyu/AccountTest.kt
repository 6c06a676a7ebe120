/*
 * Drives the account screens end to end under Robolectric against Host.server, whose state the
 * assertions read back. Each test seeds its own user with its own phone number, opens screens
 * through the Mine helpers, and types and taps as a user would. It then checks toasts, visible
 * texts, started intents and the server's records. Screens opened for a result are started by hand
 * from the captured intent, and their results are passed back with Mine.returnResult, since
 * Robolectric records started activities instead of launching them. Many checks poll with
 * Host.waitUntil because replies arrive asynchronously.
 */
package com.gartemex.siyu

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView

import cn.kt.baselib.utils.md5
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV

import java.io.File
import java.io.FileOutputStream

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 18-27: account and binding, phone, passwords, cancelling the account, identity, youth mode. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // The value is unused; reading Host.server here sets it up once before any test of the
            // class runs.
            Host.server
        }

        /**
         * IDCardUtil.validateIDNum accepts this number, so the failures asserted with it come from
         * the name or the service, not from the number itself.
         */
        const val ID_CARD = "11010519491231002X"
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** 我的 -> 设置 -> 账号绑定, once it has loaded the account's state. */
    private fun accountScreen(phone: String, loaded: String = "+86  ${phone.take(3)}****${phone.takeLast(4)}"): Activity {
        val bound = Mine.open<Activity>(Mine.settings(phone), "账号绑定")
        // The default waits for the masked phone: "+86", two spaces, the first three digits, ****
        // and the last four digits. It appears only once the account's state has loaded.
        assertTrue(Host.waitUntil { Host.texts(bound).contains(loaded) })
        return bound
    }

    private fun sms(phone: String): String {
        // Polls until the server has recorded a code for this phone, so call it only after
        // something has asked for one.
        assertTrue(Host.waitUntil { Host.server.state().smsCode(phone) != null })
        return Host.server.state().smsCode(phone)!!
    }

    @Test
    fun theOverviewShowsPhoneBindingsPasswordAndIdentity() {
        Mine.seed("13760000101", "nickName" to "账号甲", "wxUnionid" to "wx-0101", "wxNickName" to "甲的微信")
        val bound = accountScreen("13760000101")
        val texts = Host.texts(bound)
        assertTrue(texts.toString(), texts.containsAll(listOf("甲的微信", "修改密码", "未认证")))
        assertEquals("", bound.findViewById<TextView>(R.id.tvQQ).text.toString())
    }

    @Test
    fun weChatIsBoundAndUnbound() {
        val me = Mine.seed("13760000102", "nickName" to "账号乙")
        // This second account already owns the QQ unionid offered below, so binding QQ must be
        // refused.
        Mine.seed("13760000103", "nickName" to "账号丙", "qqUnionid" to "qq-taken")
        val bound = accountScreen("13760000102")
        // The accounts that the WeChat and QQ binding receive here are read from these properties,
        // as the assertions on wx-0102 and on the refused QQ show.
        System.setProperty("siyu.share.Wechat", "unionid=wx-0102;openid=wxopen0102;nickname=乙的微信")
        System.setProperty("siyu.share.QQ", "unionid=qq-taken;userID=qqopen;nickname=别人的QQ")
        try {
            Mine.click(bound, R.id.tvQQBound)
            assertTrue(Mine.toasted("该QQ已绑定其他账号"))
            Mine.click(bound, R.id.tvWXBound)
            assertTrue(Mine.toasted("绑定成功"))
            assertEquals("wx-0102", me["wxUnionid"].asString)
            assertEquals("乙的微信", bound.findViewById<TextView>(R.id.tvWX).text.toString())
        } finally {
            // Cleared in finally so that a failed assertion does not leave them set for later
            // tests in the same JVM.
            System.clearProperty("siyu.share.Wechat")
            System.clearProperty("siyu.share.QQ")
        }
        // With WeChat bound, the same button now asks to unbind; the dialog gets a longer 8 s
        // wait.
        Mine.click(bound, R.id.tvWXBound)
        assertTrue(Host.waitUntil(8000) { Host.texts(bound).contains("是否确认解绑该微信账号？") })
        Mine.click(bound, "确定")
        assertTrue(Mine.toasted("解除绑定成功"))
        // Unbinding removes the field from the stored user instead of blanking it.
        assertFalse(me.has("wxUnionid"))
    }

    @Test
    fun thePhoneIsChangedAfterTheOldOneIsConfirmed() {
        val me = Mine.seed("13760000104", "nickName" to "账号丁")
        val bound = accountScreen("13760000104")
        Mine.click(bound, R.id.tvPhoneBound)
        // The binding screen's request intent is kept so the verification result can later be
        // returned to it.
        val validRequest = Mine.nextIntent()
        val valid = Mine.start<Activity>(validRequest)
        Mine.click(valid, "获取验证码")
        val code = sms("13760000104")
        // Types a code certain to differ from the real one: 000001 when the real code is 000000,
        // otherwise 000000.
        Mine.type(valid, R.id.etCode, if (code == "000000") "000001" else "000000")
        Mine.click(valid, "下一步")
        assertTrue(Mine.toasted("验证码错误"))
        Mine.type(valid, R.id.etCode, code)
        Mine.click(valid, "下一步")
        val changeRequest = Mine.nextIntent()
        val change = Mine.start<Activity>(changeRequest)
        Mine.type(change, R.id.etPhone, "13760000105")
        Mine.click(change, "获取验证码")
        Mine.type(change, R.id.etCode, sms("13760000105"))
        Mine.click(change, "确定")
        assertTrue(Mine.toasted("修改成功"))
        assertEquals("13760000105", me["phone"].asString)
        // Results go back innermost first, from the change screen to verification and then from
        // verification to binding; only then does the binding screen show the new masked number.
        Mine.returnResult(valid, changeRequest, change)
        Mine.returnResult(bound, validRequest, valid)
        assertTrue(Host.waitUntil { Host.texts(bound).contains("+86  137****0105") })
    }

    @Test
    fun thePasswordIsChangedWithAnSmsCode() {
        val me = Mine.seed("13760000106", "nickName" to "账号戊")
        val bound = accountScreen("13760000106")
        val modify = Mine.open<Activity>(bound, "修改密码")
        Mine.click(modify, "确定")
        assertTrue(Mine.toasted("验证码不能为空"))
        Mine.click(modify, "获取验证码")
        assertTrue(Mine.toasted("发送成功"))
        Mine.type(modify, R.id.etCode, sms("13760000106"))
        Mine.type(modify, R.id.etPwd, "newpw106")
        Mine.type(modify, R.id.etConfirmPwd, "newpw107")
        Mine.click(modify, "确定")
        assertTrue(Mine.toasted("两次密码不一致"))
        Mine.type(modify, R.id.etConfirmPwd, "newpw106")
        Mine.click(modify, "确定")
        assertTrue(Mine.toasted("修改成功"))
        // Passwords in the server state are md5 of the typed text, keyed by user id.
        assertEquals("newpw106".md5(), Host.server.state().passwords[me["userId"].asString])
    }

    @Test
    fun anAccountWithoutPasswordSetsOne() {
        val me = Mine.seed("13760000107", "nickName" to "账号己")
        val main = Mine.mineTab("13760000107")
        // Removing the password after seeding makes the binding screen offer 设置密码 instead of 修改密码.
        Host.server.state().passwords.remove(me["userId"].asString)
        val setting = Mine.open<Activity>(main, "设置")
        val bound = Mine.open<Activity>(setting, "账号绑定")
        assertTrue(Host.waitUntil { Host.texts(bound).contains("设置密码") })
        // the label is there before the account's status has loaded; the tap acts once it has
        var started: android.content.Intent? = null
        // Each round taps again and drains the started-activity queue, keeping the first intent
        // that has a component; generateSequence stops when nextStartedActivity returns null.
        assertTrue(Host.waitUntil {
            Mine.click(bound, "设置密码")
            generateSequence { org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.component != null }?.also { started = it } != null
        })
        val request = started!!
        val set = Mine.start<Activity>(request)
        Mine.type(set, R.id.etPwd, "short")
        Mine.click(set, "确定")
        assertTrue(Mine.toasted("请输入6-20位密码"))
        Mine.type(set, R.id.etPwd, "mypw0107")
        Mine.type(set, R.id.etConfirmPwd, "mypw0107")
        Mine.click(set, "确定")
        assertTrue(Mine.toasted("密码设置成功"))
        assertEquals("mypw0107".md5(), Host.server.state().passwords[me["userId"].asString])
        Mine.returnResult(bound, request, set)
        // Once the password exists, the binding screen's label switches back to 修改密码.
        assertTrue(Host.waitUntil(8000) { Host.texts(bound).contains("修改密码") })
    }

    @Test
    fun theAccountIsCancelledWithAnSmsCode() {
        val me = Mine.seed("13760000108", "nickName" to "账号庚")
        val bound = accountScreen("13760000108")
        val ready = Mine.open<androidx.fragment.app.FragmentActivity>(bound, "注销账号")
        assertTrue(Host.waitUntil { ready.findViewById<View>(R.id.bt).isClickable })
        Mine.click(ready, R.id.bt)
        // 确定 answers the confirmation that the button brings up; the SMS screen is the next intent
        // afterwards.
        Mine.click(ready, "确定")
        val confirm = Mine.start<Activity>(Mine.nextIntent())
        val code = sms("13760000108")
        confirm.findViewById<TextView>(R.id.et_sms_code).text = code
        Mine.click(confirm, "确认注销")
        assertTrue(Mine.toasted("注销成功"))
        // A cancelled account is sent to LoginActivity, and the server no longer has the user.
        assertEquals("com.gartemex.siyu.ui.main.LoginActivity", Mine.nextIntent().component!!.className)
        assertNull(Host.server.state().user(me["userId"].asString))
    }

    @Test
    fun aRichAccountCannotBeCancelled() {
        val me = Mine.seed("13760000109", "nickName" to "账号辛")
        // A jewel balance of 50 is the only difference from the previous test, and it is what
        // keeps the account from being cancelled.
        Host.server.state().wallet(me["userId"].asString).addProperty("jewel", 50)
        val ready = Mine.open<Activity>(accountScreen("13760000109"), "注销账号")
        // the button answers taps until the account's check comes back
        assertTrue(Host.waitUntil(8000) { !ready.findViewById<View>(R.id.bt).isClickable })
    }

    /**
     * Goes through the photo path in order: it grants storage, starts the picker activity from the
     * clicked view and takes its gallery option (button2). It then answers the ACTION_PICK with a
     * freshly written 400x300 PNG and passes the picker's result back to the parent.
     */
    private fun galleryPick(parent: Activity, id: Int) {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Mine.click(parent, id)
        val request = Mine.nextIntent()
        val picker = Mine.start<Activity>(request)
        picker.findViewById<View>(android.R.id.button2).performClick()
        // Host.idle lets queued work run, so the gallery intent has been started before it is
        // read.
        Host.idle()
        val gallery = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, gallery.action)
        val image = File(app.cacheDir, "idcard-${System.nanoTime()}.png")
        FileOutputStream(image).use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        Mine.returnResult(parent, request, picker)
    }

    @Test
    fun aFailedIdentityIsSentAgainWithIdCardPhotos() {
        // State "3" is shown as 认证失败 on the binding screen; after a successful submit the server
        // holds "1".
        val me = Mine.seed("13760000110", "nickName" to "账号壬", "identityApplyState" to "3")
        val bound = accountScreen("13760000110")
        assertTrue(Host.waitUntil(8000) { Host.texts(bound).contains("认证失败") })
        val auth = Mine.open<Activity>(bound, "实名认证")
        Mine.click(auth, "立即认证")
        assertTrue(Mine.toasted("请输入真实姓名"))
        Mine.type(auth, R.id.etName, "王小明")
        Mine.type(auth, R.id.etIdCard, ID_CARD)
        Mine.click(auth, "立即认证")
        // The name and number now pass, so the next missing item is the front photo.
        assertTrue(Mine.toasted("请上传身份证正面"))
        galleryPick(auth, R.id.ivCardFront)
        galleryPick(auth, R.id.ivCardBack)
        Mine.click(auth, "立即认证")
        assertTrue(Mine.toasted("认证信息提交成功", 8000))
        assertEquals(listOf("1", "王小明", ID_CARD), listOf("identityApplyState", "familyName", "idCardNo").map { me[it].asString })
        // The last user/userIdApply request must carry both uploaded photo URLs.
        val stored = Host.server.state().logs["user/userIdApply"]!!.last()
        assertTrue(stored["idPositiveUrl"].asString.isNotEmpty() && stored["idBackUrl"].asString.isNotEmpty())
    }

    @Test
    fun faceCertificationAsksForATokenAndTheServiceDoesNotPass() {
        val me = Mine.seed("13760000111", "nickName" to "账号癸")
        val cert = Mine.open<Activity>(accountScreen("13760000111"), "实名认证")
        Mine.type(cert, R.id.evName, "李四")
        // "12345" fails the number check and brings up the number message.
        Mine.type(cert, R.id.evIdCard, "12345")
        Mine.click(cert, "开始认证")
        assertTrue(Mine.toasted("请输入正确的身份证号"))
        Mine.type(cert, R.id.evIdCard, ID_CARD)
        Mine.click(cert, "开始认证")
        // The face service does not pass, yet a token request with the user id and the typed name
        // has been logged, and the state stays "0".
        assertTrue(Mine.toasted("认证失败"))
        val token = Host.server.state().logs["bizTokens"]!!.last()
        assertEquals(listOf(me["userId"].asString, "李四"), listOf(token["userId"].asString, token["familyName"].asString))
        assertEquals("0", me["identityApplyState"].asString)
    }

    /**
     * Youth mode is kept in MMKV under the user id plus "_YANG_MODE" and counts as off when the
     * key is absent.
     */
    private fun yangMode(u: JsonObject) = MMKV.defaultMMKV().decodeBool(u["userId"].asString + "_YANG_MODE", false)

    @Test
    fun youthModeIsTurnedOnAndOffWithItsPassword() {
        val me = Mine.seed("13760000112", "nickName" to "青少年子")
        val close = Mine.open<Activity>(Mine.settings("13760000112"), "青少年模式")
        assertEquals("com.gartemex.siyu.ui.mine.YangHomeCloseActivity", close.javaClass.name)
        val psw = Mine.open<Activity>(close, "开启青少年模式")
        // No button is pressed: these code screens move on from the text change alone.
        psw.findViewById<TextView>(R.id.et_sms_code).text = "2468"
        val confirm = Mine.start<Activity>(Mine.nextIntent())
        confirm.findViewById<TextView>(R.id.et_sms_code).text = "2469"
        assertTrue(Mine.toasted("两次输入的密码不同"))
        confirm.findViewById<TextView>(R.id.et_sms_code).text = "2468"
        // A matching second entry goes back to MainActivity with the mode on.
        assertEquals("com.gartemex.siyu.ui.main.MainActivity", Mine.nextIntent().component!!.className)
        assertTrue(yangMode(me))

        Host.login("13760000112", Mine.PWD)
        val open = Mine.start<Activity>(Mine.nextIntent())
        assertEquals("com.gartemex.siyu.ui.mine.YangHomeOpenActivity", open.javaClass.name)
        val sr = Mine.open<Activity>(open, "关闭青少年模式")
        sr.findViewById<TextView>(R.id.et_sms_code).text = "1111"
        assertTrue(Mine.toasted("密码错误"))
        sr.findViewById<TextView>(R.id.et_sms_code).text = "2468"
        assertEquals("com.gartemex.siyu.ui.main.MainActivity", Mine.nextIntent().component!!.className)
        assertFalse(yangMode(me))
    }

    @Test
    fun aForgottenYouthPasswordIsResetByTheVerifiedIdentity() {
        val me = Mine.seed("13760000113", "nickName" to "青少年丑", "familyName" to "赵六", "idCardNo" to ID_CARD, "identityApplyState" to "2")
        // Writing the mode and the password straight into MMKV skips the set-up screens of the
        // previous test.
        MMKV.defaultMMKV().encode(me["userId"].asString + "_YANG_MODE", true)
        MMKV.defaultMMKV().encode(me["userId"].asString + "_YANG_PSW", "1357")
        Host.login("13760000113", Mine.PWD)
        val open = Mine.start<Activity>(Mine.nextIntent())
        assertEquals("com.gartemex.siyu.ui.mine.YangHomeOpenActivity", open.javaClass.name)
        val sr = Mine.open<Activity>(open, "关闭青少年模式")
        val appeal = Mine.open<Activity>(sr, "忘记密码？申诉重置")
        // The appeal compares both fields with the seeded identity, so a wrong name alone is
        // enough to fail.
        Mine.type(appeal, R.id.name_edit, "赵七")
        Mine.type(appeal, R.id.shenfen_edit, ID_CARD)
        Mine.click(appeal, "提交")
        assertTrue(Mine.toasted("验证不通过"))
        assertTrue(yangMode(me))
        // Only the name is retyped; the number field still holds ID_CARD.
        Mine.type(appeal, R.id.name_edit, "赵六")
        Mine.click(appeal, "提交")
        assertTrue(Mine.toasted("验证通过"))
        assertFalse(yangMode(me))
    }
}
