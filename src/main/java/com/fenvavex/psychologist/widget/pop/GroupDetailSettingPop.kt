/*
 * Popup menu with two choices, group info and group notice. A tap on either hands the tapped view
 * to the listener from setViewClickListener, and then the popup closes. The popup sizes itself to
 * its content, takes focus, and closes on an outside touch.
 */
package com.fenvavex.psychologist.widget.pop

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.ui.decor.ViewClickListener
import com.fenvavex.psychologist.R

/**
 * The group creator's settings menu: edit the group (R.id.tv_group_info) or its notice
 * (R.id.tv_group_notice). A choice is handed to the listener, then the menu closes.
 */
class GroupDetailSettingPop(activity: Activity) : PopupWindow(activity) {
    private var listener: ViewClickListener? = null

    init {
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_group_setting, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView.findViewById<View>(R.id.tv_group_info).setOnClickListener { choose(it) }
        contentView.findViewById<View>(R.id.tv_group_notice).setOnClickListener { choose(it) }
    }

    /**
     * The listener tells the choices apart by the view's id. With no listener set, the tap is
     * dropped but the popup still closes.
     */
    private fun choose(view: View) {
        listener?.onClick(view)
        dismiss()
    }

    fun setViewClickListener(listener: ViewClickListener) {
        this.listener = listener
    }
}
