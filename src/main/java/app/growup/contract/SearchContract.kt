package app.growup.contract

import com.fenvavex.psychologist.growup.bean.SearchResultDataBean
import common.config.base.BaseCallback
import common.config.base.BaseView

/**
 * The search screen and its presenter: supervision groups found by a keyword, joined from the list.
 */
interface SearchContract {
    interface View : BaseView<Any> {
        fun showSearchResult(data: SearchResultDataBean?)

        /** The user joined the supervision of the row at position. */
        fun onJoinSuccess(position: Int)
    }

    interface Presenter : BaseCallback {
        /**
         * Results arrive through showSearchResult; the data may be null.
         */
        fun searchKeyword(keyword: String)

        /**
         * position is the row that onJoinSuccess reports back.
         */
        fun joinSupervisor(supvId: Int, joinPassword: String, position: Int)
    }
}
