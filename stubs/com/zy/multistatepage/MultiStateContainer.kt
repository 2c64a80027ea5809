// Stand-in for MultiStatePage (com.zy.multistatepage), which is not served: a frame that shows its
// original content or the view of one state over it. Switching is immediate (no animation).
package com.zy.multistatepage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zy.multistatepage.state.SuccessState

/** The original content is the first child (from a layout, or added by MultiStatePage.bindMultiState). */
class MultiStateContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var onRetryEventListener: OnRetryEventListener? = null

    fun setOnRetryEventListener(listener: OnRetryEventListener?) {
        onRetryEventListener = listener
    }

    /** Shows a new state of the class, then hands it to the collector. */
    fun <T : MultiState> show(clazz: Class<T>, enableAnimator: Boolean = true, collector: StateCollector<T>? = null) {
        val state = clazz.getDeclaredConstructor().newInstance()
        show(state)
        collector?.onMultiState(state)
    }

    /** SuccessState shows the original content; any other state hides it under the state's view. */
    fun show(state: MultiState) {
        while (childCount > 1) removeViewAt(childCount - 1)
        val content = getChildAt(0)
        if (state is SuccessState) {
            content?.visibility = VISIBLE
            return
        }
        content?.visibility = INVISIBLE
        val view = state.onCreateMultiStateView(context, LayoutInflater.from(context), this)
        view.setOnClickListener { onRetryEventListener?.retryEvent(this) }
        addView(view)
        state.onMultiStateViewCreate(view)
    }
}
