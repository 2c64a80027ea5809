/*
 * Walks the app's opening screens in order under Robolectric: the launcher, then the ad page it
 * starts, then the login page the ad page starts when no user is stored. Each next screen is built
 * from the intent the previous activity recorded as started, so the steps must run in this order.
 * The main looper is idled by hand so that timed UI changes happen. Nothing is asserted; what each
 * screen shows is only printed.
 */
package com.fenvavex.psychologist

import android.widget.EditText
import android.widget.TextView
import com.fenvavex.psychologist.login.bean.HomePageImg
import com.fenvavex.psychologist.login.ui.AdActivity
import com.fenvavex.psychologist.login.ui.LauncherActivity
import com.fenvavex.psychologist.login.ui.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testsupport.apiServer
import testsupport.awaitMain
import java.util.concurrent.TimeUnit

/**
 * The README's start command (not part of the test run): starts the app's launcher under Robolectric
 * with the API server stand-in and prints what each screen shows and which screen comes next.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val server = apiServer

    @Test
    fun start() {
        println("API server stand-in: ${server.host()}")
        println("LauncherActivity: asks the server for the home page image")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // The launcher finishing is taken as the sign that it has started the ad page, whose
        // intent is read next.
        awaitMain("the ad page") { launcher.isFinishing }

        // nextStartedActivity removes the intent from the shadow's queue, so it can be read only
        // once.
        val adIntent = shadowOf(launcher).nextStartedActivity
        println("next screen: ${adIntent.component?.className}")
        val ad = Robolectric.buildActivity(AdActivity::class.java, adIntent).setup().get()
        // The extra may be absent, which is why the cast is nullable and the calls below are safe
        // calls.
        val img = adIntent.getSerializableExtra("homePageImg") as HomePageImg?
        println("AdActivity shows: image ${img?.img_link} (a tap opens ${img?.jump_link})")
        val time = ad.findViewById<TextView>(R.id.tv_time)
        println("  [${time.text}]")
        // Each pass advances the main looper by one second and prints the countdown text, until
        // the ad page finishes and starts the next screen.
        while (!ad.isFinishing) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            println("  [${time.text}]")
        }

        val loginIntent = shadowOf(ad).nextStartedActivity
        println("next screen (no user stored): ${loginIntent.component?.className}")
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        println("LoginActivity shows: [${login.findViewById<EditText>(R.id.edt_phone_num).hint}] [${login.findViewById<EditText>(R.id.edt_code).hint}]" +
                " [${login.findViewById<TextView>(R.id.tb_time).text}] [${login.findViewById<TextView>(R.id.tv_login).text}]" +
                " [${login.findViewById<TextView>(R.id.tv_phone_login).text}] [${login.findViewById<TextView>(R.id.tv_agreement).text}]")
    }
}
