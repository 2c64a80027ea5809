// Stand-in for MultiStatePage (com.zy.multistatepage), which is not served: wraps a view in a container.
package com.zy.multistatepage

import android.view.View
import android.view.ViewGroup

object MultiStatePage {
    /** Puts a container in the view's place in its parent, holding the view, and returns it. */
    @JvmStatic
    fun bindMultiState(targetView: View): MultiStateContainer {
        val parent = targetView.parent as ViewGroup
        val index = parent.indexOfChild(targetView)
        val params = targetView.layoutParams
        parent.removeView(targetView)
        val container = MultiStateContainer(targetView.context)
        container.addView(targetView)
        parent.addView(container, index, params)
        return container
    }
}
