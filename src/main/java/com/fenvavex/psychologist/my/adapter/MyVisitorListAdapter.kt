/*
 * Fills each row of a visitor list from its VisitorBean, using the row layout chosen by the
 * caller.
 */
package com.fenvavex.psychologist.my.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.my.bean.VisitorBean

/**
 * Rows of the potential visitors; tv_to_do opens the visitor's archives.
 */
class MyVisitorListAdapter(layoutResId: Int, data: MutableList<VisitorBean>?) :
    BaseQuickAdapter<VisitorBean, BaseViewHolder>(layoutResId, data) {
    /**
     * Runs for each bound row; only the name and the phone are set, and nulls are passed on as
     * they are.
     */
    override fun convert(holder: BaseViewHolder, item: VisitorBean) {
        holder.setText(R.id.tv_name, item.user_name)
        holder.setText(R.id.tv_phone, item.user_phone)
    }
}
