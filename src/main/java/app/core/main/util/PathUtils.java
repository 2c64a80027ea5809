package app.core.main.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.share.image.UriUtils;

public class PathUtils {

    /**
     * File path of a picked or cropped image's uri (file:, or content: through MediaStore's _data
     * and DocumentsContract, see UriUtils). When that gives no readable file, the content is
     * copied into the cache dir and the copy's path returned; null when the uri cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        String path = null;
        try {
            path = UriUtils.getPath(context, uri);
        } catch (RuntimeException e) {
            // no path known for this uri; the copy below reads its content instead
        }
        // A path that exists but cannot be read falls back to the copy, the same as no path.
        if (path != null && new File(path).canRead()) return path;
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        try {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            // A timestamped name keeps picks from overwriting each other; jpg when the type has no
            // known extension.
            File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension));
            // openInputStream can return null; the read then throws, and the result is null.
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
