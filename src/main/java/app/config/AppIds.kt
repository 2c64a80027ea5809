/*
 * Gives screens the view ids of the app's generated R class under names of their own, gathered in
 * one nested object so each layout id is looked up in one place.
 */
package app.config

import com.fenvavex.psychologist.R

/**
 * Ids the screens look their views up by.
 */
object AppIds {
    /**
     * Each val copies the R.id value of the same name and is set when ViewIds is first used;
     * renaming a layout id means changing the matching line here.
     */
    object ViewIds {
        val srl_my_visitor = R.id.srl_my_visitor
        val srl_my_case_list = R.id.srl_my_case_list
        val multiStateContainer = R.id.multiStateContainer
        val tb_time = R.id.tb_time
        val edt_phone_num = R.id.edt_phone_num
        val edt_code = R.id.edt_code
        val rv_my_case_list = R.id.rv_my_case_list
        val title_bar = R.id.title_bar
        val tvUserName = R.id.tvUserName
        val tvUserGender = R.id.tvUserGender
        val tvUserBirthday = R.id.tvUserBirthday
        val tvUserEducation = R.id.tvUserEducation
        val tvUserPhone = R.id.tvUserPhone
        val v_privacy_agereement = R.id.v_privacy_agereement
        val v_user_agereement = R.id.v_user_agereement
        val btn_log_off = R.id.btn_log_off
        val tv_log_off_agreement = R.id.tv_log_off_agreement
        val tv_log_off_notice = R.id.tv_log_off_notice
        val v_bg = R.id.v_bg
        val tv_modify = R.id.tv_modify
        val rv_my_visitor = R.id.rv_my_visitor
        val tv_phone_num = R.id.tv_phone_num
    }
}
