// Stand-in for MultiStatePage (com.zy.multistatepage), which is not served: hands the shown state to the caller.
package com.zy.multistatepage

fun interface StateCollector<T : MultiState> {
    fun onMultiState(multiState: T)
}
