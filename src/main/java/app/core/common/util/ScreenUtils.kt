package app.core.common.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View

object ScreenUtils {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getStatusBarHeight(context: Context): Int {
        // Looked up by name in the platform's resources; 0 when the device has no such dimen.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Tells the listener when the soft keyboard shows or hides, read from the visible part of the
     * window: a keyboard covers more than a quarter of it. The height is 0 when hidden.
     */
    fun addKeyboardListener(activity: Activity, listener: KeyboardListener) {
        val content = activity.findViewById<View>(android.R.id.content)
        var shown = false
        var lastHeight = 0
        content.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect()
            content.getWindowVisibleDisplayFrame(visible)
            val rootHeight = content.rootView.height
            val covered = rootHeight - visible.bottom
            // For example, with a 2000 px root and 800 px covered, 800 > 500, so the keyboard
            // counts as shown with height 800.
            val isShow = covered > rootHeight / 4
            val height = if (isShow) covered else 0
            // Global layout fires on every layout pass; the listener hears only real changes.
            if (isShow != shown || height != lastHeight) {
                shown = isShow
                lastHeight = height
                listener.onKeyboardChanged(isShow, height)
            }
        }
    }

    interface KeyboardListener {
        fun onKeyboardChanged(isShow: Boolean, keyboardHeight: Int)
    }
}
