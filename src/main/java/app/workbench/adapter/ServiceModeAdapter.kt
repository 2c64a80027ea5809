/*
 * Binds service offerings into rows showing a shortened name, duration, fee and, when present, a
 * three-column grid of consultation modes. Each bind builds a fresh ServiceTypeAdapter over a copy
 * of the mode list.
 */
package app.workbench.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.multistate.GridSpacingItemDecoration
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.workbench.bean.ServiceMode
import com.chad.library.adapter.base.BaseQuickAdapter

class ServiceModeAdapter(layoutResId: Int, data: MutableList<ServiceMode>) :
    BaseQuickAdapter<ServiceMode, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: ServiceMode) {

        // Names over 8 characters are cut, e.g. a 10-character name shows its first 8 plus "...";
        // exactly 8 shows in full.
        if (item.server_name.length > 8) {
            holder.setText(R.id.tv_name, item.server_name.substring(0, 8) + "...")
        } else {
            holder.setText(R.id.tv_name, item.server_name)
        }
        holder.setText(R.id.tv_time_length, item.cons_duration + "分钟")
        holder.setText(R.id.tv_price, "¥ " + item.cons_fee)
        val consMode = item.cons_mode
        // Rows without a consultation mode list clear the nested grid, so a recycled holder shows
        // no earlier item's grid.
        if (consMode != null) {
            var recyclerView = holder.getView<RecyclerView>(R.id.rv_type_list)
            // toMutableList hands the nested adapter a copy, not the item's own list.
            var adapter = ServiceTypeAdapter(R.layout.item_consulting_service_type_list, consMode.toMutableList())
            // A new 3-column layout manager replaces the previous one on each bind.
            recyclerView.layoutManager = GridLayoutManager(context, 3)
            // Called on every bind; the spacing decoration is added only once per grid.
            if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    context.resources.getDimensionPixelOffset(R.dimen.qb_px_12), false
                )
            )
            recyclerView.adapter = adapter
        } else {
            holder.getView<RecyclerView>(R.id.rv_type_list).adapter = null
        }
    }
}
