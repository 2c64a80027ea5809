package app.consulting.view

import com.fenvavex.psychologist.workbench.bean.ConsToolInfo
import com.fenvavex.psychologist.workbench.bean.ConsutingSubListDataBean

import common.config.base.BaseCallback
import common.config.base.BaseView

/**
 * The workbench's subscriptions and tools: what ConsultingPresenter loads and shows.
 */
interface ConsultingView {

    interface View : BaseView<Any> {

        /** The tools may be null. */
        fun showToolInfo(toolInfo: List<ConsToolInfo>?)

        /** One page of the subscriptions of the status asked for; may be null. */
        fun showSubList(data: ConsutingSubListDataBean?)
    }

    interface Presenter : BaseCallback {

        /**
         * startPage and pageLength page through the subscriptions of subStatus; a page arrives
         * through showSubList.
         */
        fun loadSubList(subStatus: Int, startPage: Int, pageLength: Int)

        /**
         * The tools arrive through showToolInfo.
         */
        fun loadToolList()
    }
}
