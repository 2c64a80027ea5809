/*
 * Drives the H5 host activities that WebLinks starts through their native side. It covers titles,
 * bridge handlers, collect buttons, file choosing, image saving, cropping, keyboard insets,
 * prompts and payment links. open() runs an opener against a plain host activity, takes the intent
 * it recorded, and builds the named page from that intent, so each page starts with exactly the
 * extras its opener sent. Bridge calls go through BridgeWebView's JavaScript interface and then
 * idle the main looper, so a handler's effects can be asserted right away. The testsupport helpers
 * apiServer and signIn provide a backend and signed-in users. The collect tests read their results
 * back from server.collects.
 */
package com.fenvavex.psychologist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import app.h5.links.WebLinks
import app.ui.dialog.MessageDialog
import cn.com.jsbridge.BridgeWebView
import com.fenvavex.psychologist.event.EventMessage
import com.fenvavex.psychologist.event.EventTypes
import com.fenvavex.psychologist.growup.ui.GroupDetailActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowJsPromptResult
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import testsupport.apiServer
import testsupport.awaitMain
import testsupport.signIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class H5PagesTest {
    /**
     * server.collects is where the collect tests read what the pages' requests stored, per user
     * sid and id.
     */
    private val server = apiServer
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Starts the page an opener of WebLinks starts. */
    private fun open(opener: (Context) -> Unit): Activity {
        opener(host)
        val intent = shadowOf(host).nextStartedActivity
        // Without this pop, the first nextStartedActivityForResult a test reads would return the
        // opener's start instead of one made by the page.
        shadowOf(host).nextStartedActivityForResult // recorded there too; the pages' own starts come next
        @Suppress("UNCHECKED_CAST")
        val page = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(page, intent).setup().get()
    }

    /**
     * Builds one page of each host class used here, in this order: GrowUp, My, Archives and
     * WorkBench. These match the classes WebLinksTest expects from these openers.
     */
    private fun everyPage() = listOf(open { WebLinks.openCaseStudy(it) }, open { WebLinks.openProveCertificate(it) },
        open { WebLinks.openCreateArchives(it) }, open { WebLinks.openPracticeInfo(it) })

    private val Activity.webView: BridgeWebView get() = findViewById(R.id.webView)
    private val Activity.titleText get() = findViewById<TextView>(R.id.tv_title_center).text.toString()
    /**
     * createdFromResId gives the mipmap the right title icon was set from, which tells the
     * collected state from the uncollected one.
     */
    private val Activity.collectIcon get() = shadowOf(findViewById<ImageView>(R.id.iv_title_right).drawable).createdFromResId

    /** The page calls a native handler as its script does, through the bridge's JavaScript interface. */
    private fun Activity.call(handler: String, data: String?) {
        (shadowOf(webView).getJavascriptInterface(BridgeWebView.INTERFACE_NAME) as BridgeWebView.PageInterface).send(handler, data, "")
        // Idling runs anything the handler posted to the main looper, so the lines after each call
        // see its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun image(name: String): File = File(app.cacheDir, name).apply {
        // A 40x30 PNG is enough for the pages to pick, compress, upload or save.
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun growUpHandlersSetTheTitleAndCloseThePage() {
        val create = open { WebLinks.openCreateSupervision(it, 4, "fromCreateGroup") }
        // Before any handler runs, the title comes from the title extra sent by the opener.
        assertEquals("创建督导", create.titleText)
        create.call("setUpTitle", """{"title":"督导设置"}""")
        assertEquals("督导设置", create.titleText)
        // A payload that is not JSON is ignored, and the title set earlier stays.
        create.call("setUpTitle", "not json")
        assertEquals("督导设置", create.titleText)
        // Created from group creation: the group's detail opens, then the page closes.
        create.call("createDone", """{"groupId":4}""")
        val detail = shadowOf(create).nextStartedActivity
        assertEquals(GroupDetailActivity::class.java.name, detail.component?.className)
        assertEquals(4, detail.getIntExtra("groupId", -1))
        assertTrue(create.isFinishing)

        val edit = open { WebLinks.openEditSupervision(it, 4, 6) }
        edit.call("createDone", """{"groupId":4}""")
        assertNull(shadowOf(edit).nextStartedActivity)
        assertTrue(edit.isFinishing)

        val cases = open { WebLinks.openCaseStudy(it) }
        // backToFirst with null data still closes the page.
        cases.call("backToFirst", null)
        assertTrue(cases.isFinishing)
    }

    @Test
    fun otherPagesSetTheTitleAndBackToFirstPostsTheEventAndCloses() {
        val events = mutableListOf<Int>()
        // observeForever needs no lifecycle owner, so every post made during this test is
        // captured.
        LiveEventBus.get("eventMessage", EventMessage::class.java).observeForever { events += it.type }

        val my = open { WebLinks.openProveCertificate(it) }
        // The My page's WebView is set to mixed-content compatibility mode.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, my.webView.settings.mixedContentMode)
        my.call("setUpTitle", """{"title":"认证时长"}""")
        assertEquals("认证时长", my.titleText)
        my.call("backToFirst", null)
        assertTrue(my.isFinishing)
        // The My page closes on backToFirst without posting any event.
        assertEquals(emptyList<Int>(), events)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity is moved to the archives tab first, so its return to the workbench can be
        // observed.
        main.findViewById<View>(R.id.tab_archives).performClick()
        // The Archives and WorkBench pages share the same title and backToFirst behaviour.
        for (page in listOf(open { WebLinks.openArchivesView(it, "u9") }, open { WebLinks.openPracticeInfo(it) })) {
            page.call("setUpTitle", """{"title":"新标题"}""")
            assertEquals("新标题", page.titleText)
            page.call("backToFirst", null)
            assertTrue(page.isFinishing)
        }
        // One BACK_TO_FIRST is expected per page, two in total, and MainActivity answers by
        // selecting its workbench tab.
        assertEquals(listOf(EventTypes.BACK_TO_FIRST, EventTypes.BACK_TO_FIRST), events)
        assertTrue("the home screen is back on the workbench", main.findViewById<View>(R.id.tab_workbench).isSelected)
    }

    @Test
    fun titleBarLinksOpenTheUploadedCasesAndTheTimeExplanation() {
        val cases = open { WebLinks.openCaseStudy(it) }
        // Receiving the case list title makes the link to the user's uploaded cases visible in the
        // title bar.
        shadowOf(cases.webView).webChromeClient.onReceivedTitle(cases.webView, "个案学习")
        val link = cases.findViewById<View>(R.id.tv_my_case_list)
        assertEquals(View.VISIBLE, link.visibility)
        link.performClick()
        // The link opens the uploaded-cases route under H5_BASE.
        assertTrue(shadowOf(cases).nextStartedActivity.getStringExtra("url")!!.startsWith("${WebLinks.H5_BASE}/study/myCaselist?"))
        // The current entry has no title yet (here an entry's title is its url): the title stays.
        val url = cases.webView.url
        shadowOf(cases.webView).pushEntryToHistory(null)
        cases.webView.loadUrl(url!!)
        // A null title for a reloaded entry must leave the bar showing the title it had before,
        // neither blank nor the url.
        shadowOf(cases.webView).webChromeClient.onReceivedTitle(cases.webView, null)
        assertEquals("个案学习", cases.titleText)

        val time = open { WebLinks.openConsultationTime(it) }
        // The consultation time page shows a right-hand title link. Clicking its container opens
        // the explanation with the same title that openTimeConfigExplain sends.
        assertEquals(View.VISIBLE, time.findViewById<View>(R.id.tv_title_right).visibility)
        time.findViewById<View>(R.id.ll_title_right).performClick()
        val explain = shadowOf(time).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, explain.component?.className)
        assertEquals("时间配置说明", explain.getStringExtra("title"))
    }

    @Test
    fun casePageCollectsAndDropsTheCaseForTheSignedInUser() {
        // signIn makes this user the current one, so the page's collect requests are stored under
        // user.sid.
        val user = signIn("13800001101")
        val page = open { WebLinks.openCaseDetail(it, 7) }
        // An isCaseCollect of "0" shows the button with the uncollected icon.
        page.call("isCaseCollect", """{"isCaseCollect":"0","id":7}""")
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_title_right).visibility)
        assertEquals(R.mipmap.ic_no_collection, page.collectIcon)

        // Each click toggles the state. The first click collects, which shows a toast, writes a
        // server record and switches to the filled icon. The second click drops the collect and
        // reverts all three. The request answers asynchronously, hence the awaitMain on the toast.
        page.findViewById<View>(R.id.ll_title_right).performClick()
        awaitMain("collected") { ShadowToast.showedToast("收藏成功") }
        assertTrue(server.collects.caseCollected(user.sid, 7))
        assertEquals(R.mipmap.ic_collection, page.collectIcon)

        page.findViewById<View>(R.id.ll_title_right).performClick()
        awaitMain("dropped") { ShadowToast.showedToast("取消收藏成功") }
        assertFalse(server.collects.caseCollected(user.sid, 7))
        assertEquals(R.mipmap.ic_no_collection, page.collectIcon)
    }

    @Test
    fun programmePageCollectsPerUserAndOtherPagesHideTheButton() {
        // The later sign-in is the current user, so the collect must be stored for user only and
        // not for other.
        val other = signIn("13800001103")
        val user = signIn("13800001102")
        val page = open { WebLinks.openProgrammeDetail(it, 5, "正念方案") }
        page.call("isCaseCollect", """{"isCaseCollect":"0","id":5}""")
        page.findViewById<View>(R.id.ll_title_right).performClick()
        awaitMain("collected") { ShadowToast.showedToast("收藏成功") }
        assertTrue(server.collects.programmeCollected(user.sid, 5))
        assertFalse(server.collects.programmeCollected(other.sid, 5))
        // Programme 5 must not also be stored as case 5, because the page writes to the programme
        // store only.
        assertFalse(server.collects.caseCollected(user.sid, 5))
        assertEquals(R.mipmap.ic_collection, page.collectIcon)

        // A case list is neither a case nor a programme: the collect button stays hidden.
        val list = open { WebLinks.openCaseStudy(it) }
        // Even with isCaseCollect "1", the case list keeps the button GONE.
        list.call("isCaseCollect", """{"isCaseCollect":"1","id":5}""")
        assertEquals(View.GONE, list.findViewById<View>(R.id.ll_title_right).visibility)
    }

    @Test
    fun fileChooserOfEveryPageHandsBackThePhotoThePickedImageOrNothing() {
        // As on a device, the public pictures folder lies in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        val picked = image("picked.png")
        // The whole chooser sequence runs on each of the four page classes, each with a fresh
        // answers list.
        for (page in everyPage()) {
            val chrome = shadowOf(page.webView).webChromeClient
            val answers = mutableListOf<List<Uri>?>()
            val callback = ValueCallback<Array<Uri>?> { answers += it?.toList() }
            fun choose(button: Int): Intent? {
                // onShowFileChooser returns true and shows a bottom sheet. Every button on the
                // sheet must also dismiss it.
                assertTrue(chrome.onShowFileChooser(page.webView, callback, null))
                val sheet = ShadowDialog.getLatestDialog()
                assertTrue(sheet.isShowing)
                sheet.findViewById<View>(button).performClick()
                assertFalse(sheet.isShowing)
                return shadowOf(page).nextStartedActivityForResult?.intent
            }

            // Cancel starts no activity, and the callback receives null, which becomes answers[0].
            assertNull(choose(R.id.btn_cancel))
            // The back key closes the sheet as its cancel button does.
            assertTrue(chrome.onShowFileChooser(page.webView, callback, null))
            // The back key yields answers[1] = null. Idling runs the dismiss handling that settles
            // the callback.
            ShadowDialog.getLatestDialog().onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
            // Both cancellations answer null, so the page's file input is never left without an
            // answer.
            assertEquals(page.javaClass.simpleName, listOf<List<Uri>?>(null, null), answers)
            val pick = choose(R.id.choosePhoto)!!
            assertEquals(Intent.ACTION_PICK, pick.action)
            // The pick result's uri is handed straight back as answers[2].
            shadowOf(page).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            val capture = choose(R.id.btn_takePhoto)!!
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
            // The capture result carries no data. The page answers with the file it prepared
            // itself, which must match the Pictures/psy pattern checked below.
            shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null)

            // Four chooser calls produce exactly four answers, so each call settles its callback
            // exactly once.
            assertEquals(page.javaClass.simpleName, 4, answers.size)
            assertEquals(listOf(Uri.fromFile(picked)), answers[2])
            assertTrue(answers[3]!!.single().path!!.matches(Regex(".*/Pictures/psy/IvMG_\\d+\\.jpg")))
        }
    }

    @Test
    fun longPressOnAnImageSavesItToThePicturesOfEveryPage() {
        val picture = image("poster.png")
        for (page in everyPage()) {
            // The WebView hands a long press to its long-click listener, as here.
            val longClick = shadowOf(page.webView).onLongClickListener
            shadowOf(page.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null))
            // A long press on something other than an image is not consumed, so the WebView's own
            // handling runs.
            assertFalse(longClick.onLongClick(page.webView))
            shadowOf(page.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, picture.path))
            ShadowToast.reset()
            // An image hit is consumed and leads to a MessageDialog asking to save the image. The
            // dialog does not appear at once, hence the awaitMain.
            assertTrue(longClick.onLongClick(page.webView))
            awaitMain("save dialog of ${page.javaClass.simpleName}") { (ShadowDialog.getLatestDialog() as? MessageDialog)?.isShowing == true }
            // Confirming saves the image at the hit's path and shows the saved toast.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive).performClick()
            assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun posterFromThePageIsSavedAfterConfirming() {
        val page = open { WebLinks.openSupvCertification(it) }
        // The poster arrives as a data url: the PNG's bytes encoded as NO_WRAP base64 after the
        // data:image/png;base64, prefix.
        val png = Base64.encodeToString(image("result.png").readBytes(), Base64.NO_WRAP)
        page.call("savePoster", """{"img":"data:image/png;base64,$png"}""")
        val dialog = ShadowDialog.getLatestDialog() as MessageDialog
        // savePoster asks before saving, using this dialog title.
        assertEquals("保存测评结果到相册？", dialog.title)
        dialog.findViewById<View>(R.id.positive).performClick()
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cropImageSendsTheCompressedOrCroppedPictureBackToThePage() {
        val picked = image("crop.png")
        // Archives: the picked image is compressed and handed to the page's cropImageDone2.
        val archives = open { WebLinks.openCreateArchives(it) }
        // The archives page's cropImage request opens the photo sheet, and the key sent with the
        // request is echoed back in the reply.
        archives.call("cropImage", """{"type":{"scale":1},"key":"avatar"}""")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choosePhoto).performClick()
        shadowOf(archives).receiveResult(shadowOf(archives).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The page answers by loading javascript:cropImageDone2(json) into its WebView, so
        // lastLoadedUrl carries the reply. The reply is not immediate, hence the wait.
        awaitMain("compressed") { shadowOf(archives.webView).lastLoadedUrl.startsWith("javascript:cropImageDone2(") }
        val sent = JSONObject(shadowOf(archives.webView).lastLoadedUrl.removePrefix("javascript:cropImageDone2(").removeSuffix(")"))
        assertEquals("avatar", sent.getString("key"))
        // The archives page does not crop. The picked PNG comes back as a JPEG data url in
        // type.img.
        assertTrue(sent.getJSONObject("type").getString("img").startsWith("data:image/jpeg;base64,"))

        // Work bench: the picked image goes to uCrop at 100 : 100/scale, and the crop to the page.
        val workBench = open { WebLinks.openPracticeInfo(it) }
        workBench.call("cropImage", """{"type":{"scale":2}}""")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choosePhoto).performClick()
        shadowOf(workBench).receiveResult(shadowOf(workBench).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // After the pick, the work bench page starts uCrop instead of replying to the script.
        val crop = shadowOf(workBench).nextStartedActivityForResult
        assertEquals(UCropActivity::class.java.name, crop.intent.component?.className)
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        assertEquals(100f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f))
        // With scale 2 the aspect is 100 : 100/2, so X is 100 and Y is 50.
        assertEquals(50f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f))
        val cropped = image("cropped.jpg")
        shadowOf(workBench).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)))
        val img = JSONObject(shadowOf(workBench.webView).lastLoadedUrl.removePrefix("javascript:cropImageDone2(").removeSuffix(")"))
            .getJSONObject("type").getString("img")
        // The cropped file's bytes are sent as they are, base64-encoded behind a jpeg prefix.
        assertEquals("data:image/jpeg;base64," + Base64.encodeToString(cropped.readBytes(), Base64.NO_WRAP), img)
    }

    @Test
    fun everyPageGivesBackTheKeyboardHeightAndSettlesAPromptClosedByATouchOutside() {
        for (page in everyPage()) {
            val name = page.javaClass.simpleName
            val decor = page.window.decorView
            // The decor's height after setup is the height of the visible frame.
            val full = decor.height
            fun layOutAt(height: Int) {
                decor.layout(0, 0, decor.width, height)
                page.findViewById<View>(android.R.id.content).viewTreeObserver.dispatchOnGlobalLayout()
            }
            // The keyboard covers the lower half: the window reaches below its visible frame.
            layOutAt(full * 2)
            // Laying the decor out at twice the frame height leaves full pixels below the visible
            // frame, and the page must use that as the WebView's bottom margin. For example, with
            // full = 800, a layout at 1600 expects a margin of 800.
            assertEquals(name, full, (page.webView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
            layOutAt(full)
            // Back at full height nothing is covered, and the margin returns to 0.
            assertEquals(name, 0, (page.webView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)

            val prompt = ShadowJsPromptResult.newInstance()
            // onJsPrompt returning true means the page shows its own dialog for the prompt.
            assertTrue(shadowOf(page.webView).webChromeClient.onJsPrompt(page.webView, "", "昵称", "", prompt))
            ShadowDialog.getLatestDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
            shadowOf(Looper.getMainLooper()).idle()
            // A touch outside the dialog must cancel the prompt result, not leave it unanswered.
            assertTrue(name, shadowOf(prompt).wasCancelled())
        }
    }

    @Test
    fun paymentLinkWithoutItsAppKeepsEveryPageOpen() {
        val pages = everyPage()
        // With checkActivities(true), starting an intent that no activity resolves throws, as it
        // does when no installed app handles the payment scheme.
        shadowOf(app).checkActivities(true)
        for (page in pages) {
            // Each page must claim the link by returning true, and the failed start must not
            // escape as an exception.
            assertTrue(shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView, "weixin://wap/pay?prepayid=wx1"))
        }
    }
}
