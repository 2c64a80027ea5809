/*
 * Spaces grid items evenly by giving each item left and right offsets that depend on its column,
 * so every item gives up the same width. Rows are separated by top or bottom offsets, and
 * includeEdge also spaces the outer edges.
 */
package app.ui.multistate;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    //列数
    private int spanCount;
    //间距
    private int spacing;
    //表示包含边缘
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    /**
     * @param rect 推算出的outRect的大小
     * @param view RecyclerView对应的view
     * @param parent RecyclerView父布局
     * @param state RecyclerView状态
     */
    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        //获取当前view的位置
        int position = parent.getChildAdapterPosition(view);
        //获取当前view的列（数）
        int column = position % spanCount;
        if (includeEdge) {//设置了边缘
            //column * spacing / spanCount含义：当前列数的前面空白占平均值（子view的总空白 / 列数），这边不容易理解，画个图加减乘除算一下就看出来了
            //因为边缘左右都有空白，所以position < spanCount表示的是第一行的View
            rect.left = spacing - column * spacing / spanCount;
            // Example with 3 columns and spacing 30: the columns get left/right offsets of 30/10,
            // 20/20 and 10/30. Every gap and edge is then 30, and each item gives up 40.
            rect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                rect.top = spacing;
            }
            rect.bottom = spacing;
        } else {//未设置边缘
            //因为左右无空白，所以 position >= spanCount表示是非第一行的View
            rect.left = column * spacing / spanCount;
            // Without edges, the same case gives 0/20, 10/10 and 20/0. The inner gaps stay 30 and
            // each item gives up 20.
            rect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                rect.top = spacing;
            }
        }
    }
}
