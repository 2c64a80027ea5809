/*
 * Adds the same gap under every RecyclerView item by setting only the bottom of each item's offset
 * rectangle to the pixel value passed to the constructor.
 */
package app.ui.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义分割线
 *
 */
public class BottomSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int bottomSpace;

    public BottomSpacingItemDecoration(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.bottom = bottomSpace;
    }
}
