package app.core.common.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView

object ViewCapture {

    /**
     * Draws the view on white into a bitmap. Of a scroll view the whole content is drawn, also the
     * part scrolled out of sight. Null while the view has no size.
     */
    fun captureView(view: View): Bitmap? {
        // A scroll view's first child has the full content height, while the scroll view itself
        // has only its visible height.
        val target = if (view is ViewGroup && (view is ScrollView || view is NestedScrollView) && view.childCount > 0)
            view.getChildAt(0) else view
        // Bitmap.createBitmap throws for a zero width or height.
        if (target.width <= 0 || target.height <= 0) return null
        val bitmap = Bitmap.createBitmap(target.width, target.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // White first, so transparent parts of the view do not stay transparent in the bitmap.
        canvas.drawColor(Color.WHITE)
        target.draw(canvas)
        return bitmap
    }
}
