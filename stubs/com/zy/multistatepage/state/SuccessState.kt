// Stand-in for MultiStatePage (com.zy.multistatepage), which is not served: the page's own content.
package com.zy.multistatepage.state

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.zy.multistatepage.MultiState
import com.zy.multistatepage.MultiStateContainer

/** The container shows its original content view for this state; the view made here is unused. */
class SuccessState : MultiState() {
    override fun onCreateMultiStateView(context: Context, inflater: LayoutInflater, container: MultiStateContainer): View =
        View(context)

    override fun onMultiStateViewCreate(view: View) {}
}
