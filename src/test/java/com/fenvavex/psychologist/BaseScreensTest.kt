/*
 * Tests shared screen behaviour through concrete activities. It covers WebViewActivity reading its
 * url and title extras, AboutUsActivity's view hooks and agreement link, and MultiStateFragment's
 * event subscription. The last test detaches and reattaches a fragment so that its view is
 * destroyed and rebuilt. It then posts one EventMessage on the "eventMessage" channel and idles
 * the main looper. Exactly one delivery is expected, so an observer left over from the first view
 * would fail the test.
 */
package com.fenvavex.psychologist

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import app.h5.links.AppConfig
import app.multistate.fragment.MultiStateFragment
import com.fenvavex.psychologist.event.EventMessage
import com.jeremyliao.liveeventbus.LiveEventBus
import com.fenvavex.psychologist.my.ui.AboutUsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {

    @Test
    fun webViewActivityShowsTitleAndLoadsUrl() {
        val intent = Intent().putExtra("url", "https://h5.example/agreement/user").putExtra("title", "用户协议")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

        assertEquals("用户协议", activity.findViewById<TextView>(R.id.tv_title_center).text.toString())
        assertEquals("https://h5.example/agreement/user", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        activity.findViewById<View>(R.id.iv_title_left).performClick()
        // The left title icon finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aboutUsRunsItsHooksAndItsLinksOpenTheAgreements() {
        val activity = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()

        // initView tinted the back image; initListener, called after it, bound the links to it.
        assertNotNull(activity.findViewById<ImageView>(R.id.iv_title_left).colorFilter)
        // The privacy link starts WebViewActivity with AppConfig's privacy url and a fixed title.
        activity.findViewById<View>(R.id.v_privacy_agereement).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component?.className)
        assertEquals(AppConfig.privacyAgreementUrl(), next.getStringExtra("url"))
        assertEquals("隐私协议", next.getStringExtra("title"))

        activity.findViewById<View>(R.id.iv_title_left).performClick()
        assertTrue(activity.isFinishing)
    }

    /** A MultiStateFragment that counts the event messages reaching it. */
    class EventCountingFragment : MultiStateFragment() {
        var received = 0
        /**
         * A bare View is enough here. The three empty hooks leave the event subscription as the
         * only behaviour under test.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = View(inflater.context)
        override fun initView() {}
        override fun initData() {}
        override fun initListener() {}
        override fun onEventMessage(eventMessage: EventMessage) { received++ }
    }

    @Test
    fun aFragmentWhoseViewIsRecreatedGetsEachEventOnce() {
        val activity = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        val fragment = EventCountingFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Detaching and then attaching destroys and recreates the fragment's view, while the
        // fragment itself stays added.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        LiveEventBus.get<EventMessage>("eventMessage").post(EventMessage(0))
        // Idling the main looper runs the posted delivery before the count is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, fragment.received)
    }
}
