/*
 * Shows a ConfirmDialog with a custom message and ok text, then checks the texts on screen and
 * that each button forwards its click to the listener.
 */
package app.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.fenvavex.psychologist.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun confirmDialogShowsItsTextsAndCallsBack() {
        val clicks = mutableListOf<String>()
        val dialog = ConfirmDialog(activity).setMessage("删除档案？").setOkText("删除")
            .setListener(object : ConfirmDialog.ConfirmListener {
                override fun onOk() { clicks += "ok" }
                override fun onCancel() { clicks += "cancel" }
            })
        dialog.show()

        assertEquals("删除档案？", dialog.findViewById<TextView>(R.id.tv_tip).text.toString())
        assertEquals("删除", dialog.findViewById<TextView>(R.id.tv_ok).text.toString())
        // No cancel text was set, so the dialog's default cancel text must show.
        assertEquals("取消", dialog.findViewById<TextView>(R.id.tv_cancel).text.toString())
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        // Each click adds exactly one entry in click order. The earlier ok click must not stop the
        // cancel click from reaching the listener.
        assertEquals(listOf("ok", "cancel"), clicks)
    }
}
