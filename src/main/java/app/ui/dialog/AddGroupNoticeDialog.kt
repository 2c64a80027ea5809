package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.fenvavex.psychologist.R

/**
 * Edits a group's notice. Saving hands the text to the listener and leaves the dialog open; the
 * caller closes it once the notice is saved.
 */
class AddGroupNoticeDialog(context: Context, private var notice: String?) : Dialog(context, R.style.CustomDialog) {
    private var listener: NoticeEditListener? = null

    interface NoticeEditListener {
        fun onNoticeEdited(noticeText: String)
    }

    fun setNoticeEditListener(listener: NoticeEditListener) {
        this.listener = listener
    }

    /** The text the next show starts with. */
    fun setNotice(notice: String?) {
        this.notice = notice
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_group_notice)
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_ok).setOnClickListener {
            // The text is trimmed, so a notice of only spaces arrives as empty. The dialog stays
            // open.
            listener?.onNoticeEdited(findViewById<EditText>(R.id.edt_notice).text.toString().trim())
        }
    }

    override fun show() {
        super.show()
        // The text is set after super.show() because the views exist only once onCreate has run,
        // which the first show triggers.
        findViewById<EditText>(R.id.edt_notice).setText(notice)
    }
}
