/*
 * Drives LoginActivity's views under Robolectric against the local server reached through Host,
 * then checks toasts, the SMS codes the server stored and the screen each login starts. The code
 * path reads the code the server issued for a phone straight out of its state. The password path
 * uses an account the server's data already holds. Every login here types the phone, taps
 * tvProtocol and only then taps tvLogin.
 */
package com.gartemex.siyu

import android.view.View
import android.widget.EditText

import com.gartemex.siyu.ui.main.LoginActivity
import com.gartemex.siyu.ui.main.RegisterInfoActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 5 and 6: logging in with a phone and the SMS code the server sent, or with a password. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Only reads Host.server, so whatever its first access sets up is done once, before
            // any test of the class runs.
            Host.server
        }
    }

    @Test
    fun anEmptyPhoneIsAnsweredAndAWrongCodeRefused() {
        val login = Host.launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.tvGetCode).performClick()
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast())

        val phone = "13700000009"
        login.findViewById<EditText>(R.id.etPhone).setText(phone)
        login.findViewById<View>(R.id.tvGetCode).performClick()
        // The code request is answered asynchronously, so the test polls the server state until a
        // code is stored for this phone before it reads one.
        assertTrue(Host.waitUntil { Host.server.state().smsCode(phone) != null })
        val code = Host.server.state().smsCode(phone)
        // Picks a six-digit code that cannot match the stored one: a stored 111111 gives 222222,
        // and any other code gives 111111.
        login.findViewById<EditText>(R.id.etCode).setText(if (code == "111111") "222222" else "111111")
        login.findViewById<View>(R.id.tvProtocol).performClick()
        login.findViewById<View>(R.id.tvLogin).performClick()
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" })
        // A refused code must leave no started screen behind.
        assertNull(Host.nextStartedName())
    }

    @Test
    fun aNewPhoneLogsInWithItsCodeAndGoesOnToRegistration() {
        val login = Host.launch(LoginActivity::class.java)
        val phone = "13700000010"
        login.findViewById<EditText>(R.id.etPhone).setText(phone)
        login.findViewById<View>(R.id.tvGetCode).performClick()
        assertTrue(Host.waitUntil { Host.server.state().smsCode(phone) != null })
        login.findViewById<EditText>(R.id.etCode).setText(Host.server.state().smsCode(phone))
        login.findViewById<View>(R.id.tvProtocol).performClick()
        login.findViewById<View>(R.id.tvLogin).performClick()
        var next: android.content.Intent? = null
        assertTrue(Host.waitUntil {
            // Takes started intents off the queue one by one and skips those with no component,
            // keeping the first that names a screen; generateSequence stops when the queue yields
            // null.
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.component != null }?.also { next = it } != null
        })
        assertEquals(RegisterInfoActivity::class.java.name, next!!.component!!.className)
        // The registration screen receives the phone inside a serializable extra named data.
        assertEquals(phone, (next!!.getSerializableExtra("data") as com.gartemex.siyu.ui.main.bean.RegisterUserBean).phone)
    }

    @Test
    fun aPasswordLoginOfAKnownAccountOpensTheMainScreen() {
        val login = Host.launch(LoginActivity::class.java)
        login.findViewById<View>(R.id.tvLoginType).performClick()
        login.findViewById<EditText>(R.id.etPhone).setText("13900000001")
        login.findViewById<EditText>(R.id.etPwd).setText("god000")
        login.findViewById<View>(R.id.tvProtocol).performClick()
        login.findViewById<View>(R.id.tvLogin).performClick()
        // The wrong password gets a second to be answered, and by then no screen may have started.
        Host.idle(1000)
        assertNull(Host.nextStartedName())

        login.findViewById<EditText>(R.id.etPwd).setText("god001")
        login.findViewById<View>(R.id.tvLogin).performClick()
        var next: String? = null
        assertTrue(Host.waitUntil { Host.nextStartedName()?.also { next = it } != null })
        assertEquals(com.gartemex.siyu.ui.main.MainActivity::class.java.name, next)
        // A successful login stores the server's userId for this phone in the default MMKV store.
        assertEquals(Host.server.state().userBy("phone", "13900000001")["userId"].asString, com.tencent.mmkv.MMKV.defaultMMKV().decodeString("userId", ""))
    }
}
