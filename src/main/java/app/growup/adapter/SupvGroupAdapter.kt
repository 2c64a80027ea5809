/*
 * Binds each supervision group row with the group name, the start time, a stack of overlapping
 * member avatars, and a status button whose text and background come from the group's supv_desc. A
 * missing supv_desc and a supv_id of 0 both fall back to the same no-plan, not-created state with
 * the avatar area cleared. Avatars are built as RoundedImageView children of a FrameLayout and
 * placed only by their left margin.
 */
package app.growup.adapter

import android.graphics.Color
import android.widget.FrameLayout
import android.widget.ImageView
import app.common.util.DensityUtils
import app.transform.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.SupvGroup

class SupvGroupAdapter(layoutResId:Int,data:MutableList<SupvGroup>?):
    BaseQuickAdapter<SupvGroup,BaseViewHolder>(layoutResId,data) {
    override fun convert(holder: BaseViewHolder, item: SupvGroup) {
        holder?.setText(R.id.tv_name,item?.group_name)
        if (item?.supv_desc!=null){
            item?.supv_desc?.also {
                if (it.supv_id!=0){
                    holder?.setText(R.id.tv_time,"督导开始时间 "+it.start_time)
                    var fl_heads= holder.getView<FrameLayout>(R.id.fl_heads)
                    // Holders are recycled, so the avatars of the previously bound group are
                    // removed before new ones are added; otherwise they would pile up.
                    fl_heads?.removeAllViews()
                    it.supv_member_list?.let {
                        // Overlapping member avatars, at most eight, laid out from right to left
                        var headStep=context.resources.getDimensionPixelOffset(R.dimen.qb_px_8).toFloat()
                        // left is the margin of the first avatar added, which sits furthest right,
                        // and each later avatar moves one headStep to the left. For three members
                        // it starts at dipToPx(2*headStep) and then drops by dipToPx(headStep)
                        // twice, ending near 0. More than eight members cap the start at seven
                        // steps, so the eight slots shown fit.
                        var left=0
                        if (it.size>8){
                            left= DensityUtils.dipToPx(context,7*headStep)
                        }else{
                            left=DensityUtils.dipToPx(context,(it.size-1)*headStep)
                        }
                        // The loop stops at index 8, so at most eight views are added. Later
                        // children of a FrameLayout draw above earlier ones, so each avatar
                        // further left overlaps the one to its right.
                        for (i in 0 until it.size){
                            if (i==8){
                                break
                            }
                            var view=RoundedImageView(context)
                            view?.borderWidth=DensityUtils.dipToPx(context,0.5f).toFloat()
                            view?.setBorderColor(Color.parseColor("#ffffff"))
                            var params= view?.let { FrameLayout.LayoutParams(
                                context.resources.getDimensionPixelOffset(R.dimen.qb_px_35),
                                context.resources.getDimensionPixelOffset(R.dimen.qb_px_35)
                            ) }
                            view?.cornerRadius= DensityUtils.dipToPx(context,100f).toFloat()
                            view?.scaleType=ImageView.ScaleType.CENTER_CROP
                            ( params as FrameLayout.LayoutParams).setMargins(left,0,0,0)
                            fl_heads.addView(view,params)
                            left= left.minus(DensityUtils.dipToPx(context,headStep))
                            // With more than eight members the rightmost slot shows a "more" icon
                            // instead of the first member's picture.
                            if (i==0&&(it.size>8)){
                                view?.setImageResource(R.mipmap.ic_head_more)
                            }else{
                                // it[i] is the image source for member i. With more than eight
                                // members, index 0 is replaced by the more icon, so only members 1
                                // to 7 get a picture.
                                ImageLoader.loadImage(context,it[i],view)
                            }
                        }
                    } ?: run {
                        // A null member list clears the avatar area. An empty list also leaves it
                        // empty, because the loop never runs.
                        fl_heads?.removeAllViews()
                    }
                    // supv_status 0 lets a non-member see the full, join or password-join label
                    // and a member see joined. Status 1 shows a non-member the can-audit or
                    // cannot-audit label according to audit_rule, and a member the supervise-now
                    // label. Status 2 always shows ended.
                    when(it.supv_status){
                        0 ->{
                            when(it.is_join){
                                0->{
                                    // With status 0 and is_join 0, the fullness flag is checked
                                    // before join_rule. A join_rule other than 1 or 2, or an
                                    // is_member_full other than 0 or 1, sets neither text nor
                                    // background here.
                                    if (it.is_member_full==1){
                                        holder?.setText(R.id.tv_add_tip,"已满员")
                                        // The flat shape goes with full, joined, cannot-audit,
                                        // ended and not-created; the gradient shape goes with
                                        // join, password-join, can-audit and supervise-now.
                                        holder?.setBackgroundResource(R.id.tv_add_tip,R.drawable.shape_aed0ee_aed0ee_conrners)
                                    }else if (it.is_member_full==0){
                                        when(it.join_rule){
                                            1->{
                                                holder?.setText(R.id.tv_add_tip,"加入")
                                                holder?.setBackgroundResource(R.id.tv_add_tip,R.drawable.shape_gredient_startfff4ca_endfedc5e_conrners)
                                            }
                                            2->{
                                                holder?.setText(R.id.tv_add_tip,"密码加入")
                                                holder?.setBackgroundResource(R.id.tv_add_tip,R.drawable.shape_gredient_startfff4ca_endfedc5e_conrners)
                                            }
                                        }
                                    }
                                }
                                1->{
                                    holder?.setText(R.id.tv_add_tip,"已加入")
                                    holder?.setBackgroundResource(R.id.tv_add_tip,R.drawable.shape_aed0ee_aed0ee_conrners)
                                }
                            }
                        }
                        1->{
                            when(it.is_join){
                                0->{
                                    when(it.audit_rule){
                                        1->{
                                            holder?.setText(R.id.tv_add_tip,"可旁听")
                                            holder?.setBackgroundResource(R.id.tv_add_tip,R.drawable.shape_gredient_startfff4ca_endfedc5e_conrners)
                                    }
                                        2->{
                                            holder?.setText(R.id.tv_add_tip,"不可旁听")
                                            holder?.setBackgroundResource(R.id.tv_add_tip,R.drawable.shape_aed0ee_aed0ee_conrners)
                                        }
                                    }
                                }
                                1->{
                                    holder?.setText(R.id.tv_add_tip,"立即督导")
                                    holder?.setBackgroundResource(R.id.tv_add_tip,R.drawable.shape_gredient_startfff4ca_endfedc5e_conrners)
                                }
                            }
                        }
                        2->{
                            holder?.setText(R.id.tv_add_tip,"已结束")
                            holder?.setBackgroundResource(R.id.tv_add_tip,R.drawable.shape_aed0ee_aed0ee_conrners)
                        }
                    }
                }else{
                    // A supv_id of 0 gets the same texts as the null supv_desc branch below, and
                    // its avatar area is cleared the same way.
                    holder?.setText(R.id.tv_time,"暂无督导计划")
                    holder?.setText(R.id.tv_add_tip,"未创建")
                    holder?.setBackgroundResource(R.id.tv_add_tip,R.drawable.shape_aed0ee_aed0ee_conrners)
                    var fl_heads= holder?.getView<FrameLayout>(R.id.fl_heads)
                    fl_heads?.removeAllViews()
                }
            }
        }else{
            holder?.setText(R.id.tv_time,"暂无督导计划")
            holder?.setText(R.id.tv_add_tip,"未创建")
            holder?.setBackgroundResource(R.id.tv_add_tip,R.drawable.shape_aed0ee_aed0ee_conrners)
            var fl_heads= holder?.getView<FrameLayout>(R.id.fl_heads)
            fl_heads?.removeAllViews()
        }
    }
}
