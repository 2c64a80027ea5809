/*
 * Drives the app's start path under Robolectric: the launcher is built and run until it finishes,
 * and the intent it started is replayed into a real AdActivity. The tests then check that page's
 * image, its countdown and the screen it leads to. startApp is the shared entry point. Each test
 * first sets the user in UserInfoHolder, because the next screen depends on it: with no user the
 * countdown ends on LoginActivity, and with a stored user a skip opens MainActivity.
 */
package com.fenvavex.psychologist.login.ui

import android.view.View
import android.widget.TextView
import app.h5.links.UserInfoHolder
import com.fenvavex.psychologist.MainActivity
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.login.bean.HomePageImg
import com.fenvavex.psychologist.login.bean.UserInfoBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testsupport.apiServer
import testsupport.awaitMain
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val server = apiServer

    /** Starts the launcher as the user does and opens the ad page it goes on to. */
    private fun startApp(): AdActivity {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Waits until the launcher has finished, so the intent it started exists before the next
        // line reads it.
        awaitMain("the ad page") { launcher.isFinishing }
        // The ad page is built from the launcher's own started intent, so it carries the extras
        // the launcher put in, such as homePageImg.
        return Robolectric.buildActivity(AdActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
    }

    @Test
    fun adPageShowsTheServersImageAndCountsDownToLogin() {
        // With no stored user, the end of the countdown leads to LoginActivity instead of
        // MainActivity.
        UserInfoHolder.getInstance()?.userInfo = null
        val ad = startApp()

        // The image link is the fake server's host plus the image path, which shows that the
        // launcher passed on what the server returned.
        assertEquals(server.host() + "/psyt/img/home.png", (ad.intent.getSerializableExtra("homePageImg") as HomePageImg).img_link)
        val time = ad.findViewById<TextView>(R.id.tv_time)
        assertEquals("5 跳过", time.text.toString())
        // Each one-second idle of the main looper lowers the counter by one, so 5 becomes 4 here.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("4 跳过", time.text.toString())
        // Four more seconds make five in all, and by then the page has finished and started its
        // next screen.
        repeat(4) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
        assertTrue(ad.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(ad).nextStartedActivity.component?.className)
    }

    @Test
    fun skippingWithAStoredUserOpensMain() {
        // A stored user with a sid and cons_id sends the skip path to MainActivity.
        UserInfoHolder.getInstance()?.userInfo = UserInfoBean(sid = "s-1", cons_id = 1)
        val ad = startApp()

        // Clicking the countdown text skips at once, with no looper idling.
        ad.findViewById<View>(R.id.tv_time).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(ad).nextStartedActivity.component?.className)
    }
}
