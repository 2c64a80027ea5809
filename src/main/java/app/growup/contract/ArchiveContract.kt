package app.growup.contract

import com.fenvavex.psychologist.growup.bean.Archives
import com.fenvavex.psychologist.growup.bean.SupvArchivePlan
import common.config.base.BaseCallback
import common.config.base.BaseView

/**
 * The user's case archives and the plan of cases to bring to supervision.
 */
interface ArchiveContract {

    interface ArchiveView : BaseView<Any> {
        /** A page of the plan; null when the reply carried none. */
        fun showArchivePlanList(list: List<SupvArchivePlan>?)

        fun showAllArchives(list: List<Archives>?)

        /** An archive was uploaded to a supervision. */
        fun refreshArchive()

        /** An archive was added to the plan. */
        fun refreshPlan()
    }

    interface ArchiveCallback : BaseCallback {
        /**
         * Loads one page of the plan; the result reaches showArchivePlanList.
         */
        fun loadPlanPage(startPage: Int, pageLength: Int)

        /** Adds archive arcId to the plan. */
        fun selectArchive(arcId: Int)

        /** Uploads archive arcId to supervision supvId. */
        fun uploadArchive(supvId: Int, arcId: Int)

        /**
         * All of the user's archives, shown through showAllArchives; the list may be null.
         */
        fun loadAllArchives()
    }
}
