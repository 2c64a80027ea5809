/*
 * Lists intervention programmes as rows, each showing only the programme's name.
 */
package app.growup.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.InterveneProgramme

class InterventionProgramAdapter(layoutResId: Int, data: MutableList<InterveneProgramme>?) :
    BaseQuickAdapter<InterveneProgramme, BaseViewHolder>(layoutResId, data) {
    /**
     * Binds each row: inte_name goes into tv_name, so the layout given must hold that id.
     */
    override fun convert(holder: BaseViewHolder, item: InterveneProgramme) {
        holder.setText(R.id.tv_name, item.inte_name)
    }
}
