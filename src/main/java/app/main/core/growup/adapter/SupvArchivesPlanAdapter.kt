package app.main.core.growup.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.SupvArchivePlan

/** Rows of archives by name (R.id.tv_tip): the plan, or the archives to pick a plan from. */
class SupvArchivesPlanAdapter(layoutResId: Int, data: MutableList<SupvArchivePlan>?) :
    BaseQuickAdapter<SupvArchivePlan, BaseViewHolder>(layoutResId, data) {

    /**
     * Each row shows only arc_name, in R.id.tv_tip of whichever layout the adapter was given.
     */
    override fun convert(holder: BaseViewHolder, item: SupvArchivePlan) {
        holder.setText(R.id.tv_tip, item.arc_name)
    }
}
