/*
 * Binds each ConsServiceTime into a day cell showing month, day and weekday, sized so that seven
 * cells share the screen width. Every bind recomputes that width from the screen size and
 * dimension resources, and the selected flag switches the text colours and background shape.
 */
package app.workbench.adapter

import android.graphics.Color
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.workbench.bean.ConsServiceTime
import com.chad.library.adapter.base.BaseQuickAdapter
import app.core.common.util.ScreenUtils

class ConsServiceTimeAdapter(layoutResId: Int, data: MutableList<ConsServiceTime>) :
    BaseQuickAdapter<ConsServiceTime, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: ConsServiceTime) {
        // Screen width minus two qb_px_24 margins, two qb_px_12 paddings and six qb_px_10 gaps;
        // e.g. 1080 px with offsets 24, 12 and 10 leaves 1080-48-24-60 = 948, then 948/7 = 135 by
        // integer division.
        var width = ScreenUtils.getScreenWidth(context) - context.resources.getDimensionPixelOffset(R.dimen.qb_px_24) * 2 -
                context.resources.getDimensionPixelOffset(R.dimen.qb_px_12) * 2 -
                context.resources.getDimensionPixelOffset(R.dimen.qb_px_10) * 6

        // Split the remaining width evenly between seven day cells
        width = width / 7

        var viewDay = holder.getView<ConstraintLayout>(R.id.item_service_day_list)
        var params = viewDay.layoutParams
        params.width = width
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT

        holder.setText(R.id.tv_month, item.month)
        holder.setText(R.id.tv_day, item.day)
        holder.setText(R.id.tv_week, item.week)

        val clDay: ConstraintLayout = holder.getView(R.id.cl_day)
        // Both branches set every colour and the background, so a recycled cell keeps nothing from
        // its previous item.
        if (item.isSelected) {
            holder.setTextColor(R.id.tv_day, Color.WHITE)
            holder.setTextColor(R.id.tv_week, Color.WHITE)
            clDay.setBackgroundResource(R.drawable.shape_003460_003460_conrners8)
        } else {
            holder.setTextColor(R.id.tv_day, context.resources.getColor(R.color.color_003460))
            holder.setTextColor(R.id.tv_week, context.resources.getColor(R.color.color_003460))
            clDay.setBackgroundResource(R.drawable.shape_003460_transparent_conrners8)
        }
    }
}
