/*
 * Supplies the loading page of a multi-state container, inflating the loading layout without
 * attaching it to the container; nothing is set up after creation.
 */
package app.ui.multistate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.fenvavex.psychologist.R
import com.zy.multistatepage.MultiState
import com.zy.multistatepage.MultiStateContainer

class LoadingState : MultiState() {
    override fun onCreateMultiStateView(
        context: Context,
        inflater: LayoutInflater,
        container: MultiStateContainer
    ): View {
        return inflater.inflate(R.layout.multistate_loading, container, false)
    }

    override fun onMultiStateViewCreate(view: View) {

    }

}
