package app.init;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Keeps a page above the soft keyboard where the window does not resize for it (full screen and
 * translucent status bars): the activity's content view is given the height the keyboard leaves
 * visible, and its full height back when the keyboard hides. Call after setContentView.
 */
public class SoftKeyboardFixer {
    private final View child;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new SoftKeyboardFixer(activity);
    }

    private SoftKeyboardFixer(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The content frame's first child is the layout from setContentView, so before that call
        // it is absent.
        child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    private void resize() {
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom;
        // Layout passes fire often; checking first means the height is set only when the visible
        // bottom moves, and requestLayout does not keep looping.
        if (usableHeight == usableHeightPrevious) return;
        usableHeightPrevious = usableHeight;
        int fullHeight = child.getRootView().getHeight();
        int[] top = new int[2];
        ((View) child.getParent()).getLocationInWindow(top);
        // For example, with a 2000 px root, a visible bottom of 1200 and the content top at 0: 800
        // is covered, which is more than 500, so the height becomes 1200.
        child.getLayoutParams().height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight - top[1] : FrameLayout.LayoutParams.MATCH_PARENT;
        child.requestLayout();
    }
}
