package app.module.main.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.Member

/**
 * The host's action on a member who is not in the voice room: remind them to come in. Confirming
 * goes to the listener, which closes the dialog; cancel closes it.
 */
class MemberActionDialog(context: Context, private val member: Member) : Dialog(context, R.style.CustomDialog) {
    private var listener: MemberActionListener? = null

    interface MemberActionListener {
        fun onConfirm(member: Member)
    }

    fun setListener(listener: MemberActionListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_app_comom)
        // The layout is shared with other dialogs, so every label is set here.
        findViewById<TextView>(R.id.tv_tip).text = "提醒 ${member.cons_name} 进入督导房间？"
        findViewById<TextView>(R.id.tv_ok).text = "提醒"
        findViewById<TextView>(R.id.tv_cancel).text = "取消"
        // Confirm does not dismiss, so the listener must close the dialog. With no listener the
        // button does nothing.
        findViewById<View>(R.id.tv_ok).setOnClickListener { listener?.onConfirm(member) }
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }
}
