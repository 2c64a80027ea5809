package app.init;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import app.share.image.BitmapUtils;

public class MediaSaver {

    /**
     * Saves the bitmap as a JPEG into the pictures store: through MediaStore into Pictures/ from
     * Android 10, before that as a file in DCIM/Camera that the media scanner is told about. A
     * toast tells the user the outcome.
     */
    public void saveImageToCamera(Context context, Bitmap bitmap) {
        boolean saved;
        try {
            // From Android 10, inserting into MediaStore needs no storage permission;
            // PermissionRequest skips WRITE_EXTERNAL_STORAGE there too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saved = insertIntoMediaStore(context, bitmap);
            } else {
                BitmapUtils.saveToCamera(context, bitmap);
                // The older path reports success whenever saveToCamera returns without throwing.
                saved = true;
            }
        } catch (IOException | RuntimeException e) {
            saved = false;
        }
        Toast.makeText(context, saved ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
    }

    private static boolean insertIntoMediaStore(Context context, Bitmap bitmap) throws IOException {
        ContentValues values = new ContentValues();
        // Timestamped names keep saves from colliding.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Relative to shared storage, so the picture lands in Pictures/.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return false;
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // Quality 100. compress returns false when the bitmap cannot be written.
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                // Deleting the entry keeps a failed write from leaving a blank picture in the
                // gallery.
                resolver.delete(uri, null, null);
                return false;
            }
        }
        return true;
    }

    /** The file's bytes as Base64 text without line breaks; null when it cannot be read. */
    public static String readFileAsBase64(String path) {
        try {
            // java.nio.file.Files needs API 26 or later.
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
