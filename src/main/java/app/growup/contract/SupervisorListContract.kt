package app.growup.contract

import com.fenvavex.psychologist.growup.bean.SupvGroup
import common.config.base.BaseCallback
import common.config.base.BaseView

/**
 * The supervisor list screen and its presenter: the supervision groups of a type page by page, the
 * search keywords, joining from the list.
 */
interface SupervisorListContract {
    interface View : BaseView<Any> {
        /**
         * The list is nullable, so the screen must handle a reply with no groups.
         */
        fun showSupervisorList(list: MutableList<SupvGroup>?)

        fun showSearchKeywords(keywords: List<String>?)

        /** The user joined the supervision of the row at position. */
        fun onJoinSuccess(position: Int)
    }

    interface Presenter : BaseCallback {
        /** Loads the search keywords. */
        fun loadSearchKeywords()

        /**
         * position is the row that onJoinSuccess reports back.
         */
        fun joinSupervisor(supvId: Int, joinPassword: String, position: Int)

        /** Loads a page of the supervision groups of groupType. */
        fun loadGroupList(groupType: String, startPage: Int, pageLength: Int)
    }
}
