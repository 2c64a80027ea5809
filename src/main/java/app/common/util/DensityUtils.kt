package app.common.util

import android.content.Context

object DensityUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    fun dipToPx(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5f before truncation rounds to nearest for positive values; at density 2.75,
        // 10dp gives 27.5 + 0.5 = 28px.
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px 单位 转成为 dp
     */
    fun pxToDip(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px 单位 转成为 sp
     */
    fun pxToSp(context: Context, pxValue: Float): Int {
        // scaledDensity includes the user's font size setting, so sp results change with it while
        // dp results do not.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (pxValue / fontScale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 sp 单位 转成为 px
     */
    fun spToPx(context: Context, spValue: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }
}
