// Stand-in for MultiStatePage (com.zy.multistatepage), which is not served: one state of a page.
package com.zy.multistatepage

import android.content.Context
import android.view.LayoutInflater
import android.view.View

abstract class MultiState {
    /** Makes the view shown while the container is in this state. */
    abstract fun onCreateMultiStateView(context: Context, inflater: LayoutInflater, container: MultiStateContainer): View

    /** Called once the view made above is in the container. */
    abstract fun onMultiStateViewCreate(view: View)
}
