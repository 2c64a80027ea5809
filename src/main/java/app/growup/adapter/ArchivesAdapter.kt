/*
 * Binds each archive row by loading the counsellor's avatar, showing the archive name and choosing
 * an action label. The label depends on who owns the archive, whether it has an arc_id, and the
 * viewMode set from outside. Ownership is decided by comparing the row's cons_id with the cons_id
 * of the user held by UserInfoHolder.
 */
package app.growup.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.Archives
import app.h5.links.UserInfoHolder
import app.transform.ImageLoader

class ArchivesAdapter(layoutResId:Int,data:MutableList<Archives>?):
    BaseQuickAdapter<Archives,BaseViewHolder>(layoutResId,data) {

    private var viewMode=0
    override fun convert(helper: BaseViewHolder, item: Archives) {
        helper?.let {
            item?.let {it->
                ImageLoader.loadImage(context,it.cons_header,helper.getView<RoundedImageView>(R.id.iv_img))
                helper.setText(R.id.tv_tip,it.arc_name)
                var userId=UserInfoHolder.getInstance()?.userInfo?.cons_id
                var archiveUserId=it.cons_id
                // For the user's own archive, a non-zero arc_id shows the view label and zero
                // shows the upload label. For someone else's archive in viewMode 1, zero shows the
                // remind label; in any other mode the view label is always shown.
                if (archiveUserId==userId){
                    if (it.arc_id!=0){
                        helper.setText(R.id.tv_to_do,"查看个案")
                    }else{
                        helper.setText(R.id.tv_to_do,"上传个案")
                    }

                }else{
                    if (viewMode==1){
                        if (it.arc_id!=0){
                            helper.setText(R.id.tv_to_do,"查看个案")
                        }else{
                            helper.setText(R.id.tv_to_do,"提醒上传")
                        }
                    }else{
                        helper.setText(R.id.tv_to_do,"查看个案")
                    }
                }

            }
        }

    }

    /**
     * Only rows bound after this call use the new mode; rows already on screen keep their label
     * until they are bound again.
     */
    fun setViewMode(mode:Int){
        viewMode=mode
    }
}
