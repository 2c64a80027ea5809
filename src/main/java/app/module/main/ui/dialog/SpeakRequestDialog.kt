/*
 * Reuses the dialog_app_comom layout, with the member's cons_name as the text and both buttons
 * relabelled; tv_ok leads to onAccept and tv_cancel to onReject.
 */
package app.module.main.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.Member

/**
 * The host's choice for a member in the voice room: invite them to speak (onAccept) or remind them
 * to (onReject). Either closes the dialog.
 */
class SpeakRequestDialog(context: Context, private val member: Member) : Dialog(context, R.style.CustomDialog) {
    /**
     * Null until setListener is called; until then a tap only closes the dialog.
     */
    private var listener: SpeakRequestListener? = null

    interface SpeakRequestListener {
        fun onAccept(member: Member)
        fun onReject(member: Member)
    }

    fun setListener(listener: SpeakRequestListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_app_comom)
        findViewById<TextView>(R.id.tv_tip).text = member.cons_name
        findViewById<TextView>(R.id.tv_ok).text = "邀请发言"
        findViewById<TextView>(R.id.tv_cancel).text = "提醒发言"
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // The dialog is dismissed before the listener runs, so whatever the listener opens
            // comes up after this dialog has closed.
            dismiss()
            listener?.onAccept(member)
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            listener?.onReject(member)
        }
    }
}
