/*
 * Shows one visitor's profile. start() puts the VisitorBean into the intent as a Serializable
 * under the key "visitor", and initView reads it back under the same key. initView then places a
 * VisitorInfoFragment for that visitor in fl_visitor, and the title bar's left image closes the
 * screen.
 */
package com.fenvavex.psychologist.my.ui

import android.content.Context
import android.content.Intent
import android.view.View
import app.config.AppIds
import app.multistate.fragment.BaseStateActivity
import app.visitorinfo.VisitorInfoFragment
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.event.EventMessage
import com.fenvavex.psychologist.my.bean.VisitorBean
import com.fenvavex.psychologist.views.MytitleBar

/**
 * 来访档案: the visitor's profile in VisitorInfoFragment.
 */
class VisitorArchivesActivity : BaseStateActivity() {

    companion object {
        fun start(context: Context, visitor: VisitorBean) {
            context.startActivity(Intent(context, VisitorArchivesActivity::class.java).putExtra("visitor", visitor))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_visitor_archives

    override fun initView() {
        // commitNow applies the replacement at once, so the fragment is attached before initView
        // returns. A missing extra gives newInstance a null visitor.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_visitor, VisitorInfoFragment.newInstance(intent.getSerializableExtra("visitor") as VisitorBean?))
            .commitNow()
    }

    override fun initListener() {
        findViewById<MytitleBar>(AppIds.ViewIds.title_bar).setOnChildViewClick(object : MytitleBar.OnChildViewClickListener {
            override fun onLeftClick(v: View) {
                finish()
            }

            // Only the left image acts; taps on the title and the right side do nothing here.
            override fun onCenterClick(v: View) {}

            override fun onRightClick(v: View) {}
        })
    }

    /**
     * Events are ignored by this screen.
     */
    override fun onEventMessage(eventMessage: EventMessage) {}
}
