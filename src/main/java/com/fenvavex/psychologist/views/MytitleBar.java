/*
 * Title bar view that inflates view_title_bar into itself and reads the title and right text from
 * the layout's attributes. It forwards taps on its left image, its title and its right group to
 * one OnChildViewClickListener. The setters change the texts, the colours, the right image and the
 * right group's visibility after construction. setRightImgSrc also makes the right image visible.
 */
package com.fenvavex.psychologist.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvavex.psychologist.R;

/**
 * Title bar: a back image on the left, the title (android:text in a layout) in the centre, and a
 * text (app:rightText) and an image on the right.
 */
public class MytitleBar extends RelativeLayout {
    private final ImageView leftImg;
    private final TextView titleText;
    /**
     * Only this right group, not rightText or rightImg, gets a click listener in
     * setOnChildViewClick.
     */
    private final View right;
    private final TextView rightText;
    private final ImageView rightImg;

    public interface OnChildViewClickListener {
        void onLeftClick(View v);

        void onCenterClick(View v);

        void onRightClick(View v);
    }

    public MytitleBar(Context context) {
        this(context, null);
    }

    public MytitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated children become children of this RelativeLayout
        // and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        leftImg = findViewById(R.id.iv_title_left);
        titleText = findViewById(R.id.tv_title_center);
        right = findViewById(R.id.ll_title_right);
        rightText = findViewById(R.id.tv_title_right);
        rightImg = findViewById(R.id.iv_title_right);
        // The super constructor has already applied any background from the layout XML, so only a
        // bar without one gets the default colour.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.color_003460));
        }
        // Index 0 is android:text and index 1 is app:rightText, in the order of this array. An
        // attribute missing from the layout gives null text, which shows empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, R.attr.rightText});
        titleText.setText(a.getText(0));
        rightText.setText(a.getText(1));
        // A TypedArray must be recycled once read.
        a.recycle();
    }

    /**
     * Each call sets new click listeners on all three parts, replacing those of an earlier call.
     */
    public void setOnChildViewClick(final OnChildViewClickListener listener) {
        leftImg.setOnClickListener(v -> listener.onLeftClick(v));
        titleText.setOnClickListener(v -> listener.onCenterClick(v));
        right.setOnClickListener(v -> listener.onRightClick(v));
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    /**
     * Takes a colour value, unlike setRightTextColor, which takes a resource id.
     */
    public void setLeftImgColorFilter(int color) {
        leftImg.setColorFilter(color);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    /**
     * Takes a colour resource id, which ContextCompat resolves to a colour value.
     */
    public void setRightTextColor(int colorRes) {
        rightText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setRightTextVisible(boolean visible) {
        rightText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Setting an image also shows it.
     */
    public void setRightImgSrc(int resId) {
        rightImg.setImageResource(resId);
        rightImg.setVisibility(VISIBLE);
    }

    /** With setRightVisible, lets Kotlin write rightVisible = ... */
    public boolean getRightVisible() {
        return right.getVisibility() == VISIBLE;
    }

    /**
     * GONE hides the right group and frees its space, while VISIBLE shows it.
     */
    public void setRightVisible(boolean visible) {
        right.setVisibility(visible ? VISIBLE : GONE);
    }
}
