// Stand-in for MultiStatePage (com.zy.multistatepage), which is not served: a tap on a state view.
package com.zy.multistatepage

fun interface OnRetryEventListener {
    fun retryEvent(container: MultiStateContainer)
}
