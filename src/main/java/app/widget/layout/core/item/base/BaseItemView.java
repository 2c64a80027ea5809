package app.widget.layout.core.item.base;

import android.view.View;
import android.widget.FrameLayout;

/**
 * A list item as a view of its own, holding the inflated item layout.
 */
public abstract class BaseItemView extends FrameLayout {

    public BaseItemView(View itemView) {
        // Uses the item layout's context, so the wrapper and its child share theme and resources.
        super(itemView.getContext());
        addView(itemView);
    }
}
