/*
 * Shows the archives through SupvArchivesPlanAdapter and hands the tapped row's SupvArchivePlan to
 * whatever listener setOnSupervisePickListener stored.
 */
package app.main.core.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.core.growup.adapter.SupvArchivesPlanAdapter
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.SupvArchivePlan

/**
 * Picks one of the given archives. It stays open after a pick; its owner closes it.
 */
class SelectSuperviseArchivesDialog(context: Context, archives: List<SupvArchivePlan>) :
    Dialog(context, R.style.CustomDialog) {
    /**
     * Read on each tap, so a listener set after the dialog is shown still gets later picks.
     */
    private var listener: OnSupervisePickListener? = null
    /**
     * Built from a copy of archives when the dialog is made, so later changes to the caller's list
     * do not show here.
     */
    private val adapter = SupvArchivesPlanAdapter(R.layout.item_select_supervise_archives, archives.toMutableList())

    interface OnSupervisePickListener {
        fun onPicked(archive: SupvArchivePlan)
    }

    fun setOnSupervisePickListener(listener: OnSupervisePickListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_supervise_archives)
        val recyclerView = findViewById<RecyclerView>(R.id.rv_archives)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // The position indexes adapter.data; with no listener set, a tap does nothing.
        adapter.setOnItemClickListener { _, _, position -> listener?.onPicked(adapter.data[position]) }
    }
}
