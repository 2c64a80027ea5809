/*
 * Binds each Member to a list row. A member with into_group 1 gets their header image and a
 * mic-state icon; any other member gets a placeholder head, with the mic icon removed and the
 * speaking indicator hidden. When the mic is on, the icon is tinted white and the speaking
 * indicator shows only when volume exceeds 5. When it is off, a stop icon is tinted from a color
 * resource. Every bind rewrites the name and reloads the voice drawable, so a recycled row keeps
 * nothing from its last member.
 */
package app.growup.adapter

import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView
import app.transform.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.Member

class MemberAdapter(layoutResId: Int, data: MutableList<Member>?) :
    BaseQuickAdapter<Member, BaseViewHolder>(layoutResId, data) {
    /**
     * Every branch sets the iv_voicing visibility, so a reused holder never keeps an indicator
     * from its previous member.
     */
    override fun convert(holder: BaseViewHolder, item: Member) {
        val ivHead = holder.getView<RoundedImageView>(R.id.iv_head)
        val ivVoicing = holder.getView<ImageView>(R.id.iv_voicing)
        val ivMicState = holder.getView<ImageView>(R.id.iv_mic_state)
        if (item.into_group == 1) {
            ImageLoader.loadImage(context, item.cons_header, ivHead)
            holder.setVisible(R.id.iv_mic_state, true)
            if (item.isStartMic) {
                holder.setImageResource(R.id.iv_mic_state, R.mipmap.ic_start_microphone)
                ivMicState.setColorFilter(Color.WHITE)
                // A volume of 6 shows the speaking indicator; a volume of exactly 5 hides it.
                if (item.volume > 5) {//说话的阀值
                    holder.setVisible(R.id.iv_voicing, true)
                } else {
                    holder.setVisible(R.id.iv_voicing, false)
                }
            } else {//禁言
                holder.setImageResource(R.id.iv_mic_state, R.mipmap.ic_stop_microphone)
                holder.setVisible(R.id.iv_voicing, false)
                ivMicState.setColorFilter(context.resources.getColor(R.color.color_003460))
            }
        } else {
            ivHead.setImageResource(R.mipmap.ic_emp_head_tip)
            holder.setVisible(R.id.iv_voicing, false)
            // Gone collapses the icon's space; the joined branch's setVisible(true) brings it back
            // on a reused row.
            holder.setGone(R.id.iv_mic_state, true)
        }
        // An empty name clears the text a recycled row showed before.
        if (!TextUtils.isEmpty(item.cons_name)) {
            holder.setText(R.id.tv_name, item.cons_name)
        } else {
            holder.setText(R.id.tv_name, "")
        }
        // Loaded on every bind, even while iv_voicing is hidden.
        ImageLoader.loadDrawable(context, R.drawable.ic_voice, ivVoicing)
    }

}
