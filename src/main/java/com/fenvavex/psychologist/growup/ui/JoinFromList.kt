package com.fenvavex.psychologist.growup.ui

import android.content.Context
import app.growup.adapter.SupvGroupAdapter
import app.ui.dialog.JoinSuperviseDialog
import com.fenvavex.psychologist.growup.bean.SupvGroup

/**
 * Joining a supervision from a row of SupvGroupAdapter (search results, supervisor list), as the
 * row's tip offers it: "加入" joins at once, "密码加入" asks for the password first.
 */
internal object JoinFromList {
    fun ask(context: Context, group: SupvGroup, join: (supvId: Int, password: String) -> Unit) {
        val desc = group.supv_desc ?: return
        // Only a supervision that exists, has not started, is not joined and is not full can be
        // joined. A tap on any other row does nothing.
        if (desc.supv_id == 0 || desc.supv_status != 0 || desc.is_join != 0 || desc.is_member_full != 0) return
        if (desc.join_rule != 2) {
            // An open supervision is joined with an empty password.
            join(desc.supv_id, "")
            return
        }
        // notifySubscribe is 0 because the listener below ignores it.
        val dialog = JoinSuperviseDialog(context, desc.supv_id, 0)
        dialog.setJoinSuperviseListener(object : JoinSuperviseDialog.JoinSuperviseListener {
            override fun onJoin(superviseCode: String?, superviseId: Int, notifySubscribe: Int) {
                // A null code sends nothing and leaves the dialog open.
                if (superviseCode != null) {
                    dialog.dismiss()
                    join(superviseId, superviseCode)
                }
            }
        })
        dialog.show()
    }

    /** The row at position shows its supervision joined. */
    fun joined(adapter: SupvGroupAdapter, position: Int) {
        val group = adapter.data[position]
        // The row is swapped for a copy with is_join 1, so a second tap on it does nothing.
        adapter.setData(position, group.copy(supv_desc = group.supv_desc?.copy(is_join = 1)))
    }
}
