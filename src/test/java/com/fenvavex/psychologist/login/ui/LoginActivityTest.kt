/*
 * Exercises LoginActivity against the shared fake server. It covers login by phone and code, the
 * server's refusal texts, the checks for empty fields, the agreement box that one channel
 * requires, one-click login with a carrier token, and ResultChecker's redirect when a session has
 * expired. The @Before hook signs out before every test, so a user left behind by one test cannot
 * change another test's path. The helpers type into the phone and code fields and click views by
 * id. assertMainOpenedFor checks the three results of a good login: MainActivity was started, the
 * phone is in UserInfoHolder, and the phone is in the user JSON kept by PrefsStore.
 */
package com.fenvavex.psychologist.login.ui

import android.app.Activity
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.h5.links.AppConfig
import app.h5.links.UserInfoHolder
import app.init.PrefsStore
import app.login.presenter.LoginPresenter
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.fenvavex.psychologist.MainActivity
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.login.bean.UserInfoBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.apiServer
import testsupport.awaitMain

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val server = apiServer

    /**
     * Without this reset, a user stored by an earlier test would make the login screen behave as
     * if someone were already signed in.
     */
    @Before
    fun signOut() {
        UserInfoHolder.getInstance()?.userInfo = null
    }

    private fun open(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.type(phone: String, code: String) {
        findViewById<EditText>(R.id.edt_phone_num).setText(phone)
        findViewById<EditText>(R.id.edt_code).setText(code)
    }

    private fun LoginActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun assertMainOpenedFor(activity: LoginActivity, phone: String) {
        // Login replies arrive asynchronously, so this waits for the activity to finish before it
        // reads the intent the activity started.
        awaitMain("login") { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // The stored user must carry the phone that was typed, not just any user.
        assertEquals(phone, UserInfoHolder.getInstance()?.userInfo?.cons_phone)
        assertTrue(PrefsStore.getUserInfoJson(activity).contains(phone))
    }

    @Test
    fun codeLoginStartsTheCountdownStoresTheUserAndOpensMain() {
        val phone = "13800000201"
        val activity = open()
        activity.type(phone, "")
        activity.click(R.id.tb_time)
        val timeButton = activity.findViewById<TextView>(R.id.tb_time)
        // The countdown text only appears once the code request has been handled, so this waits
        // before it checks that the button is disabled.
        awaitMain("countdown") { timeButton.text.endsWith("秒后重新获取") }
        assertFalse(timeButton.isEnabled)

        // Uses the code the fake server recorded for the "login" purpose and this phone, so this
        // login is accepted.
        activity.type(phone, server.accounts.codeSentTo("login", phone))
        activity.click(R.id.tv_login)
        assertMainOpenedFor(activity, phone)
    }

    @Test
    fun wrongCodeShowsTheServersDesc() {
        val activity = open()
        // The server never sent this code. The toast shows the desc from the server's reply, no
        // user is stored and the screen stays open.
        activity.type("13800000202", "000000")
        activity.click(R.id.tv_login)
        awaitMain("the server's reply") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertNull(UserInfoHolder.getInstance()?.userInfo)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aRefusedReplyWithoutItsDescIsNamed() {
        val activity = open()
        // Feeds the presenter a reply for the user-info request that has rt 1 and no desc. The
        // screen then falls back to its generic error toast and does not finish.
        LoginPresenter(activity, activity).onSuccess(ApiManager.userInfoRequestId(), "{\"rt\":1}")
        assertEquals("请求出错，请重试...", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun emptyFieldsAreNamed() {
        val activity = open()
        // The phone is checked first: its toast appears even though the code is empty too. Filling
        // only the phone then brings up the code toast.
        activity.click(R.id.tv_login)
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast())
        activity.type("13800000203", "")
        activity.click(R.id.tv_login)
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun agreementChannelAsksForTheBoxAndLinksTheAgreements() {
        val context = RuntimeEnvironment.getApplication()
        // Sets the app's UMENG_CHANNEL meta-data to the channel that AppConfig marks as needing
        // agreement. This must happen before open() builds the activity.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo.metaData =
            Bundle().apply { putString("UMENG_CHANNEL", AppConfig.primaryAgreementChannel) }
        val activity = open()
        activity.type("13800000204", "000000")
        activity.click(R.id.tv_login)
        // With the box unticked, the login is refused before any request is sent.
        assertEquals("请先阅读并同意相关协议", ShadowToast.getTextOfLatestToast())

        val agreement = activity.findViewById<TextView>(R.id.tv_agreement)
        (agreement.text as Spanned).getSpans(0, agreement.length(), ClickableSpan::class.java)[0].onClick(agreement)
        assertEquals(AppConfig.userAgreementUrl(), shadowOf(activity).nextStartedActivity.getStringExtra("url"))

        // Once the box is ticked, the same inputs reach the server, which answers with its
        // wrong-code desc.
        activity.click(R.id.iv_agree)
        activity.click(R.id.tv_login)
        awaitMain("the server's reply") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
    }

    @Test
    fun oneClickLoginWithTheCarriersTokenOpensMain() {
        val phone = "13800000205"
        // With both properties set, opening the activity is enough to log in as the phone the
        // token was issued for. The finally block clears them so that other tests run without
        // them.
        System.setProperty("umverify.env.available", "true")
        System.setProperty("umverify.token", server.accounts.issueOneClickToken(phone))
        try {
            assertMainOpenedFor(open(), phone)
        } finally {
            System.clearProperty("umverify.env.available")
            System.clearProperty("umverify.token")
        }
    }

    @Test
    fun aSecondSignedOutReplyOfTheSameStaleSessionOpensNothingMore() {
        // A stale session: the first SIGNED_OUT result returns false and starts LoginActivity.
        UserInfoHolder.getInstance()?.userInfo = UserInfoBean(sid = "old", cons_id = 1)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(ResultChecker.checkResult(activity, ResultChecker.SIGNED_OUT))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // The second SIGNED_OUT for the same session also returns false but starts nothing, so
        // repeated replies do not stack login screens.
        assertFalse(ResultChecker.checkResult(activity, ResultChecker.SIGNED_OUT))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
