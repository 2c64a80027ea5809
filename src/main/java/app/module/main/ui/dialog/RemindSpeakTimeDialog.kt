/*
 * Fills the shared dialog_app_comom layout with a fixed reminder text and one dismiss button.
 */
package app.module.main.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fenvavex.psychologist.R

/**
 * Tells a member that the host reminds them to speak; one button closes it.
 */
class RemindSpeakTimeDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_app_comom)
        findViewById<TextView>(R.id.tv_tip).text = "督导主持提醒您发言"
        findViewById<TextView>(R.id.tv_ok).text = "知道了"
        // The layout's cancel button is hidden, leaving tv_ok as the only button.
        findViewById<View>(R.id.tv_cancel).visibility = View.GONE
        findViewById<View>(R.id.tv_ok).setOnClickListener { dismiss() }
    }
}
