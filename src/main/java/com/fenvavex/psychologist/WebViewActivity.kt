/*
 * Shows a web page in a WebView, taking the address and the title bar text from the intent extras
 * that start() puts in. JavaScript and DOM storage are turned on in initView, and the address is
 * loaded in initData. The left title-bar button closes the screen.
 */
package com.fenvavex.psychologist

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.multistate.fragment.BaseStateActivity
import com.fenvavex.psychologist.event.EventMessage
import com.fenvavex.psychologist.views.MytitleBar

/**
 * An in-app web page (agreements, explanations, the ad's link) under a title bar.
 */
class WebViewActivity : BaseStateActivity() {

    override fun getLayoutId(): Int = R.layout.activity_web_page

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        findViewById<MytitleBar>(R.id.title_bar).setTitleText(intent.getStringExtra(EXTRA_TITLE) ?: "")
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open in this page, not in a browser.
        webView.webViewClient = WebViewClient()
    }

    override fun initData() {
        findViewById<WebView>(R.id.webView).loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    override fun initListener() {
        findViewById<MytitleBar>(R.id.title_bar).setOnChildViewClick(object : MytitleBar.OnChildViewClickListener {
            override fun onLeftClick(v: View) {
                finish()
            }

            override fun onCenterClick(v: View) {}

            override fun onRightClick(v: View) {}
        })
    }

    override fun onEventMessage(eventMessage: EventMessage) {}

    companion object {
        /**
         * Keys shared by start() and the reads in initView and initData.
         */
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"

        /**
         * Either argument may be null; initView and initData substitute "" for a missing extra.
         */
        fun start(context: Context, url: String?, title: String?) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_TITLE, title)
            )
        }
    }
}
