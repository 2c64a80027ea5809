package com.app.main.config.adapter

import android.widget.ImageView
import app.transform.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.my.bean.FeedbackImgBean

/**
 * Tiles of the feedback image grid: a chosen image with its close button, or the end tile that
 * adds one.
 */
class FeedBackImgAdapter(layoutResId: Int, data: MutableList<FeedbackImgBean>?) :
    BaseQuickAdapter<FeedbackImgBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: FeedbackImgBean) {
        // The end tile shows the add icon in place of a loaded image.
        if (item.isEnd) {
            holder.setImageResource(R.id.iv_img, R.drawable.ic_add_image)
        } else {
            ImageLoader.loadImage(context, item.imgPath, holder.getView<ImageView>(R.id.iv_img))
        }
        // This is set on every bind, so a recycled tile never keeps the close button of an earlier
        // item.
        holder.setGone(R.id.iv_colose, !item.showClose)
    }
}
