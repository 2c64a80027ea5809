/*
 * Lists supervision members in a dialog and reports a tapped member to the listener with the
 * dialog's current type. setMembers swaps the list, and setTitleAndType changes the title and type
 * between showings. The type is read at each tap, and the title is written into the view on each
 * show.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.transform.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.Member

/**
 * Picks one member of a supervision; the listener gets the member with the dialog's type
 * (1 host, 2 supervisee).
 */
class SelectedMemberDialog(context: Context, members: List<Member>, private var title: String, private var type: Int) :
    Dialog(context, R.style.CustomDialog) {
    private var listener: SelectedMemberListener? = null
    /**
     * Holds a mutable copy of the constructor's list, which setMembers replaces.
     */
    private val adapter = object : BaseQuickAdapter<Member, BaseViewHolder>(R.layout.item_selected_member, members.toMutableList()) {
        override fun convert(holder: BaseViewHolder, item: Member) {
            ImageLoader.loadImage(context, item.cons_header, holder.getView(R.id.iv_head))
            holder.setText(R.id.tv_name, item.cons_name)
        }
    }

    interface SelectedMemberListener {
        fun onMemberSelected(member: Member, selectedType: Int)
    }

    fun setSelectedMemberListener(listener: SelectedMemberListener) {
        this.listener = listener
    }

    fun setMembers(members: List<Member>) {
        adapter.setList(members)
    }

    fun setTitleAndType(title: String, type: Int) {
        this.title = title
        this.type = type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_selected_member)
        val recyclerView = findViewById<RecyclerView>(R.id.rv_members)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // The member is looked up in adapter.data at tap time, so a list swapped in by setMembers
        // is honored.
        adapter.setOnItemClickListener { _, _, position -> listener?.onMemberSelected(adapter.data[position], type) }
    }

    override fun show() {
        super.show()
        // Set after super.show() because the first show runs onCreate, and the layout's title view
        // exists only after that; a title changed later appears at the next show.
        findViewById<TextView>(R.id.tv_title).text = title
    }
}
