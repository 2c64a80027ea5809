package app.growup.contract

import com.fenvavex.psychologist.growup.bean.GroupCurrentSuperviseDataBean
import com.fenvavex.psychologist.growup.bean.SupvDesc1
import com.fenvavex.psychologist.growup.bean.SupvIntoAuthDataBean
import common.config.base.BaseCallback
import common.config.base.BaseView

/**
 * A supervision group's detail screen and its presenter.
 */
interface SuperviseDetailContract {

    interface SuperviseDetailView : BaseView<Any> {
        /**
         * Every bean and list handed to this view is nullable, so the screen must handle null.
         */
        fun showCurrentSupervise(data: GroupCurrentSuperviseDataBean?)
        fun showPastSupervise(list: List<SupvDesc1>?)
        /** The user joined the supervision. */
        fun onJoinSuccess(position: Int)
        /** The user may enter the supervision's voice room. */
        fun showIntoAuth(bean: SupvIntoAuthDataBean?)
        /** The host was set. */
        fun refreshSupervise()
        /** A supervisee was added. */
        fun reloadSupervise()
        /** A supervisee was reminded to upload the case. */
        fun showMemberUpdate()
        /** The notice was saved. */
        fun refreshNotice()
        fun onLoadFinished()
        fun onSuperviseEmpty()
    }

    interface Presenter : BaseCallback {
        fun startSupervise(supv_id: Int, host_cons_id: Int)
        /**
         * position is the row that onJoinSuccess reports back.
         */
        fun joinGroup(supv_id: Int, join_password: String, position: Int)
        fun updateNotice(group_id: Int, group_notice: String)
        fun loadSuperviseStatus(supv_id: Int)
        fun loadGroupInfo(group_id: Int)
        fun updateMemberState(supv_id: Int, cons_id: Int)
        /**
         * start_page and page_length page through the group's past supervisions.
         */
        fun loadPastSupervise(group_id: Int, start_page: Int, page_length: Int)
        fun requestSupvdCons(supv_id: Int, supvd_cons_id: Int)
    }
}
