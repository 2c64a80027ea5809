/*
 * Binds consultation bookings into rows with the user's avatar, name, time range, service mode and
 * order code. The adapter-wide type field, read on every bind, decides which of the add-archives
 * label and the finish icon each row shows.
 */
package app.workbench.adapter

import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.TextView
import app.transform.ImageLoader
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.workbench.bean.ConsutingSubInfo
import com.chad.library.adapter.base.BaseQuickAdapter

class ConsultingSubAdapter(layoutResId: Int, data: MutableList<ConsutingSubInfo>) :
    BaseQuickAdapter<ConsutingSubInfo, BaseViewHolder>(layoutResId, data) {

    /**
     * 1 (the default) and unknown values hide both; 2 shows only the label with a recoloured
     * background; 3 shows only the finish icon. A change reaches only rows bound afterwards.
     */
    public var type: Int = 1

    override fun convert(holder: BaseViewHolder, item: ConsutingSubInfo) {
        var view = holder.getView<ImageView>(R.id.iv_head)
        ImageLoader.loadImage(context, item.user_header, view)
        holder.setText(R.id.tv_name, item.user_name)
        // Joins date and weekday with spaces before the start-end range, e.g. "<date> <week>
        // 09:00-10:00".
        holder.setText(
            R.id.tv_time,
            item.sub_date + " " + item.sub_week
                    + " " + item.sub_start_time + "-" + item.sub_end_time
        )
        holder.setText(R.id.tv_type, item.server_mode)

        holder.setText(R.id.tv_code, "订单编号：" + item.sub_code)

        when (type) {
            1 -> {
                holder.setGone(R.id.tv_add_archives, true)
                holder.setGone(R.id.iv_finish, true)
            }
            2 -> {
                var tvView = holder.getView<TextView>(R.id.tv_add_archives)
                // Recolours the label's existing GradientDrawable background in place.
                var drawable = tvView.background as GradientDrawable
                drawable.setColor(context.resources.getColor(R.color.color_fedc5e))
                holder.setGone(R.id.tv_add_archives, false)
                holder.setGone(R.id.iv_finish, true)
            }
            3 -> {
                holder.setGone(R.id.tv_add_archives, true)
                holder.setGone(R.id.iv_finish, false)
            }
            else -> {
                holder.setGone(R.id.tv_add_archives, true)
                holder.setGone(R.id.iv_finish, true)
            }
        }

    }

}
