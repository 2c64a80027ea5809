/*
 * Binds each case row with the uploader's avatar, the case name, the uploader's name with an
 * upload suffix, the school, the symptom and the age with a years suffix.
 */
package app.growup.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.Case
import app.transform.ImageLoader

class CaseAdapter(layoutResId:Int,data:MutableList<Case>?):
    BaseQuickAdapter<Case,BaseViewHolder>(layoutResId,data) {
    override fun convert(helper: BaseViewHolder, item: Case) {
        helper?.let {
            item?.let { case->
                ImageLoader.loadImage(context,case.cons_header,helper.getView<ImageView>(R.id.iv_img))
                helper.setText(R.id.tv_name,case.case_name)
                helper.setText(R.id.tv_soure,case.cons_name+"上传")
                helper.setText(R.id.tv_school,case.cons_school_name)
                helper.setText(R.id.tv_symptom,case.case_symptom_name)
                // user_age is an Int-like value turned to text, so an age of 0 still shows as 0
                // with the suffix.
                helper.setText(R.id.tv_age,case.user_age.toString()+"岁")
                // Only user_gender 1 gives the male label; every other value, including 0 or an
                // unknown code, shows the female label.
                if (case.user_gender==1){
                    helper.setText(R.id.tv_sex,"男")
                }else{
                    helper.setText(R.id.tv_sex,"女")
                }
            }

        }

    }
}
