/*
 * Supplies the empty-content page to the multi-state page library by inflating a fixed layout.
 */
package app.ui.multistate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.fenvavex.psychologist.R
import com.zy.multistatepage.MultiState
import com.zy.multistatepage.MultiStateContainer

class EmptyStateProvider : MultiState() {
    override fun onCreateMultiStateView(
            context: Context,
            inflater: LayoutInflater,
            container: MultiStateContainer
    ): View {
        // With attachToRoot false, inflate returns the layout's own root, sized by the container's
        // layout params, rather than the container.
        return inflater.inflate(R.layout.multistate_empty, container, false)

    }

    override fun onMultiStateViewCreate(view: View) {

    }

}
