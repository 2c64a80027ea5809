package app.share.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriUtils {


    public static String getFileProviderAuthority(Context context){
        // The authority is processName + ".provider". It must match the FileProvider authority
        // declared in the manifest, or getUriForFile throws.
        return  context.getApplicationContext().getApplicationInfo().processName+".provider";
    }
    public static Uri getUriForFile(Context context, File file){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
        }else {
            return Uri.fromFile(file);
        }
    }
    public static Uri getUriForPath(Context context, String path){
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context.getApplicationContext(), getFileProviderAuthority(context), file);
        }else {
            return Uri.fromFile(file);
        }
    }
    /**
     * 将bitmap插入系统相册并返回其Uri
     *
     * @param bitmap
     * @return
     */
    public static Uri saveImageUri(Context context, Bitmap bitmap) {
        ContentResolver cr = context.getContentResolver();
        // insertImage returns null if the insert fails; so does this method then.
        String path = MediaStore.Images.Media.insertImage(cr, bitmap, null,
                null);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * File path behind a picked image's document, content or file uri; null when the uri is of
     * another kind or the provider has no path for it.
     */
    public static String getPath(Context context, Uri originalUri) {
        String imgPath;
        // From API 19, picker results can be document URIs, which need the provider-specific
        // lookups below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 4.4及以上系统使用这个方法处理图片
            if (DocumentsContract.isDocumentUri(context, originalUri)) {
                String docId = DocumentsContract.getDocumentId(originalUri);
                if (("com.android.providers.media.documents").equals(originalUri
                        .getAuthority())) {
                    // Media document ids take the form "type:id". The part after the colon is the
                    // row id in MediaStore.
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imgPath = getDataColumn(context,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            selection);
                } else if (("com.android.providers.downloads.documents")
                        .equals(originalUri.getAuthority()) && docId.matches("\\d+")) {
                    // Only a numeric Downloads document id is a row of public_downloads; other ids
                    // (e.g. "msf:12" on newer Android) have no path here.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    imgPath = getDataColumn(context, contentUri, null);
                } else {
                    imgPath = null;
                }
            } else if ("content".equalsIgnoreCase(originalUri.getScheme())) {
                imgPath = getDataColumn(context, originalUri, null);
            } else if ("file".equalsIgnoreCase(originalUri.getScheme())) {
                imgPath = originalUri.getPath();
            } else {
                imgPath = null;
            }
        } else {
            imgPath = getDataColumn(context, originalUri, null);
        }
        return imgPath;
    }

    public static Uri getUriFromIntent(Context context, Intent data) {
        String imgPath = getPath(context, data.getData());

        // No file path is known for an unsupported URI: null then.
        if (imgPath == null) {
            return null;
        }
        File file = new File(imgPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           uri = FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
        }else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    private static String getDataColumn(Context context, Uri uri,
                                        String selection) {
        String path = null;
        // Reads the DATA column of the first matching row. The result is null when there is no
        // cursor, no row or no such column.
        Cursor cursor = context.getContentResolver().query(uri, null,
                selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
