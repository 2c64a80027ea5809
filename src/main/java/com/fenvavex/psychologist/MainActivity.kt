/*
 * Hosts the home screen's four tab fragments in one frame. All of them are added once, and then
 * their visibility is toggled rather than replaced, so each tab keeps its state. tabIds and tabs
 * are parallel arrays: the button at an index belongs to the fragment at the same index. A tap, or
 * a BACK_TO_FIRST event, selects a tab by that index.
 */
package com.fenvavex.psychologist

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import app.multistate.fragment.BaseStateActivity
import com.fenvavex.psychologist.archives.ui.ArchivesFragment
import com.fenvavex.psychologist.event.EventMessage
import com.fenvavex.psychologist.event.EventTypes
import com.fenvavex.psychologist.growup.ui.GrowUpFragment
import com.fenvavex.psychologist.my.ui.MyFragment
import com.fenvavex.psychologist.workbench.ui.WorkbenchFragment

/**
 * 主页：工作台、档案、成长、我的四个标签
 */
class MainActivity : BaseStateActivity(), View.OnClickListener {
    private val tabIds = intArrayOf(R.id.tab_workbench, R.id.tab_archives, R.id.tab_growup, R.id.tab_my)
    private val tabs = arrayOf<Fragment>(WorkbenchFragment(), ArchivesFragment(), GrowUpFragment(), MyFragment())

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        val transaction = supportFragmentManager.beginTransaction()
        tabs.forEach { transaction.add(R.id.fl_main, it) }
        // Committed synchronously so the fragments are added before showTab's transaction hides
        // all but the first.
        transaction.commitNow()
        showTab(0)
    }

    override fun initListener() {
        tabIds.forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        // An id not in tabIds gives index -1, which hides every tab and marks no button selected.
        showTab(tabIds.indexOf(v?.id ?: 0))
    }

    /** Shows the tab at index and marks its button selected. */
    fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        tabs.forEachIndexed { i, tab -> if (i == index) transaction.show(tab) else transaction.hide(tab) }
        transaction.commitNow()
        tabIds.forEachIndexed { i, id -> findViewById<View>(id).isSelected = i == index }
    }

    override fun onEventMessage(eventMessage: EventMessage) {
        if (eventMessage.type == EventTypes.BACK_TO_FIRST) showTab(0)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }
}
