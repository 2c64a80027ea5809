/*
 * Collects a password for joining a supervision and passes it, with the supervision id and
 * subscribe flag given at construction, to the listener set through setJoinSuperviseListener.
 * Cancel dismisses the dialog. The join button does not dismiss it, so the listener decides
 * whether to close it.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.fenvavex.psychologist.R

/**
 * Asks for a supervision's password. An empty box hands the listener a null code.
 */
class JoinSuperviseDialog(context: Context, private val supvId: Int, private val notifySubscribe: Int) :
    Dialog(context, R.style.CustomDialog) {
    private var listener: JoinSuperviseListener? = null

    interface JoinSuperviseListener {
        fun onJoin(superviseCode: String?, superviseId: Int, notifySubscribe: Int)
    }

    fun setJoinSuperviseListener(listener: JoinSuperviseListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_join_supervise)
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_join).setOnClickListener {
            val code = findViewById<EditText>(R.id.edt_password).text.toString().trim()
            // The text is trimmed first, so a box holding only spaces also yields a null code.
            listener?.onJoin(if (code.isEmpty()) null else code, supvId, notifySubscribe)
        }
    }
}
