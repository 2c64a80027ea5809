package app.lib.core.decor.popup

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
 * Bottom popup to take a picture (R.id.tv_picture), pick one from the album (R.id.tv_album) or
 * cancel. A choice is handed to the listener, then the popup closes; closing undims the window.
 */
class ChooseImagePopup(private val activity: Activity) : PopupWindow(activity) {
    private var listener: ViewClickListener? = null

    init {
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_choose_image, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable so that back and outside taps dismiss it; the background drawable is what lets
        // older versions see outside touches.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView.findViewById<View>(R.id.tv_picture).setOnClickListener { choose(it) }
        contentView.findViewById<View>(R.id.tv_album).setOnClickListener { choose(it) }
        contentView.findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        // Every way of closing, including back and outside taps, brings the window back to full
        // alpha.
        setOnDismissListener { setBackgroundAlpha(1f) }
    }

    private fun choose(view: View) {
        // The listener runs before dismiss; without a listener, a choice only closes the popup.
        listener?.onClick(view)
        dismiss()
    }

    fun setViewClickListener(listener: ViewClickListener) {
        this.listener = listener
    }

    /** Dims (below 1) or restores the activity's window behind the popup. */
    fun setBackgroundAlpha(alpha: Float) {
        val params = activity.window.attributes
        params.alpha = alpha
        activity.window.attributes = params
    }
}
