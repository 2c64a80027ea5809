// Stand-in for Umeng share's UMImage (com.umeng.socialize, not served): an image from a link, a
// drawable resource, a file or a bitmap, read as a bitmap when it is shared.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class UMImage {
    public enum CompressStyle { QUALITY }

    public CompressStyle compressStyle;
    public UMImage thumb;
    private final Context context;
    private final Object source;

    public UMImage(Context context, String url) {
        this(context, (Object) url);
    }

    public UMImage(Context context, int resId) {
        this(context, (Object) resId);
    }

    public UMImage(Context context, File file) {
        this(context, (Object) file);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(context, (Object) bitmap);
    }

    private UMImage(Context context, Object source) {
        this.context = context;
        this.source = source;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** The image as a bitmap (a link is downloaded: call off the main thread); null when unreadable. */
    public Bitmap toBitmap() {
        try {
            if (source instanceof Bitmap) return (Bitmap) source;
            if (source instanceof File) return BitmapFactory.decodeFile(((File) source).getPath());
            if (source instanceof String) {
                try (InputStream in = new URL((String) source).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            Drawable drawable = context.getResources().getDrawable((Integer) source, null);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
