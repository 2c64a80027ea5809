/*
 * Draws ruled lines across an edit text, like notebook paper. onWindowFocusChanged counts the rows
 * that fit, measures the line pitch, pins the text to the top and sets a pale background. onDraw
 * then draws a line under each row, covering the visible height or all of the text if the text is
 * longer. Until the first window focus change, those measurements stay 0.
 */
package app.ui.multistate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

public class LinedEditText extends AppCompatEditText {
    private Paint linePaint;
    /**
     * 可见（完全可见）行数
     */
    private int visibleLineCount = 0;
    /** 一行文字的高度 */
    private float lineHeight = 0;
    /** 一行文字的间距 */
    private float lineLeading = 0;

    public LinedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public LinedEditText(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#999999"));
        linePaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int lineCount = getLineCount();// 获得行数
        //如果文字的行数大于控件可以显示的最大行数，则以文字的行数为基准画横线，避免输入的文字行数超过控件的高度而画不出来横线
        if (lineCount > visibleLineCount) {
            // Line i sits at i times (lineHeight + lineLeading), starting from row 1, so n rows
            // give n−1 lines. For example, with 8 visible rows and 3 typed, 7 lines are drawn.
            for (int i = 1; i < lineCount; i++) {
                canvas.drawLine(0, lineHeight * i + lineLeading * i, getWidth(),
                        lineHeight * i + lineLeading * i, linePaint);
            }
        } else {
            //文字行数未超过可见行数时，以可见行数为基准
            for (int i = 1; i < visibleLineCount; i++) {
                canvas.drawLine(0, lineHeight * i + lineLeading * i, getWidth(),
                        lineHeight * i + lineLeading * i, linePaint);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        int textHeight = getLineHeight();// 获取编辑控件 一行文字的高度
        // Integer division counts only fully visible rows: a 400px view with 50px lines gives 8.
        visibleLineCount = getHeight() / textHeight;// 计算最大能显示多少行

        setGravity(Gravity.TOP);
        /**
         * 获取文字高度和间距的方法如下
         */
        float textSize = getTextSize();
        Paint mPaint = new Paint();
        mPaint.setTextSize(textSize);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Measured from a fresh Paint at the same text size. Ascent is negative, so descent minus
        // ascent is the full glyph height.
        lineHeight = fm.descent - fm.ascent;
        lineLeading = fm.leading;

        //设置背景颜色
        setBackgroundColor(Color.parseColor("#F8F6DF"));
    }
}
