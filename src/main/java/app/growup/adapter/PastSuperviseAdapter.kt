package app.growup.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.SupvDesc1

/**
 * The past supervisions of a group: start time and how many members took part.
 */
class PastSuperviseAdapter(layoutResId: Int, data: MutableList<SupvDesc1>?) :
    BaseQuickAdapter<SupvDesc1, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: SupvDesc1) {
        holder.setText(R.id.tv_time, "开始时间  " + item.start_time)
        // Only ordinary_members are counted, and a null list counts as 0. For example, three
        // members show "3 位成员".
        holder.setText(R.id.tv_member_count, "${item.ordinary_members?.size ?: 0} 位成员")
    }
}
