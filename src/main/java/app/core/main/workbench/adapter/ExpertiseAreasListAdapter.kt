package app.core.main.workbench.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvavex.psychologist.R

/**
 * Text cells, one name a cell: the business card's areas of expertise, and a service's ways
 * (ServiceTypeAdapter).
 */
class ExpertiseAreasListAdapter(layoutResId: Int, data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    /**
     * The item layout needs a TextView with id tv_name; the string is shown as it is.
     */
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name, item)
    }
}
