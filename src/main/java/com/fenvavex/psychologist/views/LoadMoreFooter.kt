package com.fenvavex.psychologist.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenvavex.psychologist.R
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * Footer of a SmartRefreshLayout list (the last child in the layout): a text while the next page
 * loads, another once the last page has come.
 */
class LoadMoreFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SimpleComponent(context, attrs, 0), RefreshFooter {
    private val textView = TextView(context)

    init {
        textView.gravity = Gravity.CENTER
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_hint))
        textView.text = "加载中…"
        // The text fills the footer's whole area, so it is centred in it.
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Returning true tells SmartRefreshLayout that this footer shows the no-more-data state
     * itself.
     */
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        textView.text = if (noMoreData) "没有更多了" else "加载中…"
        return true
    }
}
