package app.ui.multistate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.fenvavex.psychologist.R
import com.zy.multistatepage.MultiStateContainer
import d.n.a.MultiState

class NoNetworkStateProvider : MultiState() {
    override fun c(
        context: Context,
        inflater: LayoutInflater,
        container: MultiStateContainer
    ): View {
        // Inflated with the container's params but not attached; the multi-state container adds
        // the returned view itself.
        return inflater.inflate(R.layout.multistate_no_network, container, false)
    }

    override fun d(view: View) {

    }

}
