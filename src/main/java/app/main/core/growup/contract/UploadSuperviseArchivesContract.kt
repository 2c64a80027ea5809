package app.main.core.growup.contract

import com.fenvavex.psychologist.growup.bean.SupvArchivePlan
import common.config.base.BaseCallback
import common.config.base.BaseView

/**
 * The screen of the plan of cases to bring to supervision, and of uploading one to a supervision.
 */
interface UploadSuperviseArchivesContract {

    interface View : BaseView<Any> {
        /** A page of the plan; null when the reply carried none. */
        fun onPlansLoaded(list: List<SupvArchivePlan>?)

        /** The page asked for holds no plans. */
        fun onDataEmpty()

        /** The user's archives, to pick the next plan from. */
        fun showSupvList(list: List<SupvArchivePlan>?)

        /** A plan was added: the screen reloads the plan from its first page. */
        fun onRefreshStart()

        /** A request for plans is over, with or without an answer. */
        fun onRefreshFinished()

        /**
         * Called only after an upload reply whose rt was success.
         */
        fun onUploadSuccess()
    }

    interface Presenter : BaseCallback {
        /**
         * startPage and pageLength go to the server unchanged as numbers. Results arrive through
         * onPlansLoaded, or onDataEmpty when the page is empty.
         */
        fun loadPlans(startPage: Int, pageLength: Int)

        /** Asks for the user's archives to pick the next plan from. */
        fun addPlan()

        /** Adds archive arcId to the plan. */
        fun selectArchive(arcId: Int)

        /**
         * Uploads archive arcId to supervision supvId. onUploadSuccess follows only a successful
         * reply.
         */
        fun uploadArchive(supvId: Int, arcId: Int)
    }
}
