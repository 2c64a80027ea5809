/*
 * Tests the consultant card screen and ShareManager's WeChat path. openCard signs in, fills the
 * fake server's card for that user, and opens MyCardActivity from the intent MainActivity starts.
 * It then waits for the name to appear, so each test begins with a loaded card. Sharing goes
 * through the dialog the share button opens. WeChat counts as present only after a test installs
 * its package into the shadow package manager. The request handed to WeChat is read back by
 * rebuilding SendMessageToWX.Req from the started intent's extras.
 */
package com.fenvavex.psychologist.workbench

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.h5.links.AppConfig
import app.share.ShareCallback
import app.share.ShareManager
import com.fenvavex.psychologist.MainActivity
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.workbench.ui.MyCardActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.apiServer
import testsupport.awaitMain
import testsupport.signIn

@RunWith(RobolectricTestRunner::class)
class MyCardActivityTest {
    private val server = apiServer
    private val app = RuntimeEnvironment.getApplication()

    /** Signs in with a filled card and opens the card from the workbench tab, once it has loaded. */
    private fun openCard(phone: String): MyCardActivity {
        val user = signIn(phone)
        // The card is changed in place on the fake server before MainActivity is built, so the
        // first load returns these values.
        server.workbench.card(user.cons_id!!).apply {
            cons_name = "李明"
            cons_qua = "国家二级心理咨询师"
            cons_message = "倾听每一个故事"
            // Three fields here mean three items in the expertise list checked later.
            cons_field = mutableListOf("情绪管理", "亲子关系", "职场压力")
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.v_my_card).performClick()
        val card = Robolectric.buildActivity(MyCardActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Card data arrives after the activity is built, so this waits until the name view is no
        // longer empty.
        awaitMain("card") { card.findViewById<TextView>(R.id.tv_cons_name).text.isNotEmpty() }
        return card
    }

    private fun share(card: MyCardActivity, target: Int) {
        card.findViewById<View>(R.id.tv_share).performClick()
        // target is the id of a share option inside the dialog the share button just opened.
        ShadowDialog.getLatestDialog().findViewById<View>(target).performClick()
    }

    @Test
    fun cardOfTheSignedInUserLoadsFromTheServer() {
        val card = openCard("13800006001")
        assertEquals("李明", card.findViewById<TextView>(R.id.tv_cons_name).text.toString())
        assertEquals("国家二级心理咨询师", card.findViewById<TextView>(R.id.tv_cons_qua).text.toString())
        assertEquals("倾听每一个故事", card.findViewById<TextView>(R.id.tv_cons_message).text.toString())
        // One item per expertise field set on the server.
        assertEquals(3, card.findViewById<RecyclerView>(R.id.rv_expertise_areas).adapter!!.itemCount)
    }

    @Test
    fun shareWithoutWeChatReportsTheClientMissing() {
        val card = openCard("13800006002")
        // No WeChat package is installed in this test, so the choice stops at the client-missing
        // toast.
        share(card, R.id.rl_wechate)
        assertEquals("未检测到客户端", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareWithWeChatHandsTheCardLinkToWeChat() {
        // Installing a package with this name makes the app see WeChat as present.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val card = openCard("13800006003")
        share(card, R.id.rl_wechat_moments)
        // The request is started from the application rather than the card activity, so the test
        // polls the application's shadow.
        awaitMain("request to WeChat") { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", intent.component?.packageName)
        val req = SendMessageToWX.Req(intent.extras)
        // The moments option sends to the timeline scene. Title and description come from the
        // card's name and message, and the link is AppConfig.copyUrl.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertEquals("李明", req.message.title)
        assertEquals("倾听每一个故事", req.message.description)
        assertEquals(AppConfig.copyUrl, (req.message.mediaObject as WXWebpageObject).webpageUrl)
    }

    @Test
    fun imageAndWebModesShareThatMediaAndReportSuccess() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        // A bare Activity is enough as ShareManager's context; no card screen is involved.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Every callback adds an entry to results, so the final check proves that both modes
        // reported success and nothing else was reported.
        val results = mutableListOf<String>()
        val listener = object : ShareCallback {
            override fun onShareSuccess(type: Int, mode: Int) { results += "success" }
            override fun onShareCancelled(type: Int, mode: Int) { results += "cancelled" }
            override fun onShareFailed(type: Int, mode: Int, failedMsg: String) { results += failedMsg }
            override fun onShareError(type: Int, mode: Int, errorMsg: String) { results += errorMsg }
        }
        // Each share mode is paired with the media object class its request must carry.
        for ((mode, media) in listOf(ShareManager.MODE_IMAGE to WXImageObject::class.java, ShareManager.MODE_WEB to WXWebpageObject::class.java)) {
            ShareManager.getDefault().newParams(activity).setType(ShareManager.TYPE_WECHAT).setMode(mode).setCopyText(AppConfig.copyUrl)
                .setBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)).setListener(listener).share()
            // Each pass waits for its own request and takes it with nextStartedActivity, so the
            // second pass cannot read the first request.
            awaitMain("request to WeChat") { shadowOf(app).peekNextStartedActivity() != null }
            assertEquals(media, SendMessageToWX.Req(shadowOf(app).nextStartedActivity.extras).message.mediaObject.javaClass)
        }
        assertEquals(listOf("success", "success"), results)
    }

    @Test
    fun copyPutsTheCardLinkOnTheClipboard() {
        val card = openCard("13800006004")
        share(card, R.id.rl_copy)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy option puts copyUrl on the clipboard as its first item and shows the copy
        // toast.
        assertEquals(AppConfig.copyUrl, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveWritesTheCardIntoThePictures() {
        val card = openCard("13800006005")
        card.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        // single() requires exactly one insert into the content resolver, and that insert must
        // target the external images URI.
        val insert = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        // The save button is still visible after saving.
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.tv_save).visibility)
    }
}
