/*
 * Inflates dialog_join_confirm and wires its two buttons. Agreeing leaves the dialog open, so
 * whoever set the listener has to dismiss it.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import app.ui.decor.ViewClickListener
import com.fenvavex.psychologist.R

/**
 * Asks before joining a supervision: R.id.tv_agree goes to the listener, cancel closes.
 */
class JoinConfirmDialog(context: Context, supvId: Int, type: Int) : Dialog(context, R.style.CustomDialog) {
    /**
     * Null until setViewClickListener is called.
     */
    private var listener: ViewClickListener? = null

    fun setViewClickListener(listener: ViewClickListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_join_confirm)
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        // The listener receives the tapped view; with none set, agreeing does nothing.
        findViewById<View>(R.id.tv_agree).setOnClickListener { listener?.onClick(it) }
    }
}
