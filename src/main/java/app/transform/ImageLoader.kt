package app.transform

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

/**
 * Loads images into views with Glide.
 */
object ImageLoader {

    /**
     * A null url is handed to Glide unchanged.
     */
    fun loadImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /** Shows placeholder while loading and error when the url cannot be loaded. */
    fun loadImage(context: Context, url: String?, @DrawableRes placeholder: Int, @DrawableRes error: Int, imageView: ImageView) {
        // Glide.with(context) ties the load to the lifecycle of context when it is an Activity.
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(imageView)
    }

    fun loadDrawable(context: Context, @DrawableRes resId: Int, imageView: ImageView) {
        Glide.with(context).load(resId).into(imageView)
    }
}
