/*
 * Static helpers for turning bitmaps into bytes and back, shrinking encoded images to a byte
 * limit, and downloading, saving, scaling and tinting bitmaps. compressToLimit lowers JPEG quality
 * first. When quality alone is not enough, it hands over to compressByScaling, which shrinks the
 * picture through scale. Some methods recycle their input, so callers must track which bitmap is
 * still usable afterwards. No state is shared between calls.
 */
package app.share.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class BitmapUtils {

    /**
     * 转为PNG字节流
     *
     * @param bitmap
     * @param needRecycle 是否回收bitmap
     * @return
     */
    public static byte[] toPngBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. The bitmap is recycled only
        // after compress has read its pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Returns null when the bytes are not a decodable image; a null array throws on bytes.length.
     */
    public static Bitmap decodeBytes(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 输出图片大小不超过size 【以图片质量为基准，等比例压缩，按照最终质量和大小，进行scale，但图片大小不一定是标注大小】
     *
     * @param bmp    图片
     * @param quality 质量
     * @param size   压缩到固定大小
     * @return 压缩后的字节流
     */
    private static byte[] compressByScaling(Bitmap bmp, int quality, long size) {
        // Keeps the JPEG quality fixed and shrinks the dimensions instead. Each step is scaleStep
        // * 0.1 of the original size, e.g. with quality 10 the ratios are 1.0, 0.9 … 0.1.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bmp.compress(format, quality, baos);

        // Each pass scales the original bmp, not the previous result, so ratios do not compound.
        // After ratio 0.1 the loop ends even if the bytes are still over size.
        int scaleStep = quality;
        while (baos.size() > size && scaleStep > 0) {
            baos.reset();
            scale(bmp, scaleStep * 0.1f).compress(format, quality, baos); // 按原图缩放后再压缩
            scaleStep--;
        }
        return baos.toByteArray();
    }

    /**
     * 先逐步降低质量压缩，仍超过size时再缩放压缩，最后回收bitmap
     *
     * @param bmp
     * @param size
     * @return
     */
    public static byte[] compressToLimit(Bitmap bmp, long size) {
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        byte[] bytes;
        if (baos.size() > size) {
            long curSize = baos.size();
            while (curSize > size && quality != 10) {
                baos.reset(); // 重置baos即清空baos
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里按quality%压缩，把压缩后的数据存放到baos中
                curSize = baos.size();
                quality -= 10;// 每次都减少10
            }
            // The loop above tries qualities 100, 90 … 20 and stops with quality at 10, so scaling
            // always gets quality 10 and retries at ratios 1.0 down to 0.1. Example: a photo still
            // 900 KB at quality 20 with size 300 KB goes on to compressByScaling(bmp, 10, 300 KB).
            if (curSize > size) {
                bytes = compressByScaling(bmp, quality, size);
            } else {
                bytes = baos.toByteArray();
            }
        } else {
            bytes = baos.toByteArray();
        }
        // bmp is recycled before returning whichever branch ran, so the caller must not draw or
        // compress it after this call.
        if (!bmp.isRecycled()) {
            bmp.recycle();
        }
        return bytes;
    }

    /**
     * 按质量压缩直到不超过maxSize，返回压缩后的bitmap
     *
     * @param bitmap
     * @param maxSize
     */
    public static Bitmap compressQualityOnly(Bitmap bitmap, long maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        // 把压缩后的数据存放到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Qualities run 100, 90 … 10, and at 0 the loop stops even if still too big. Only the
        // encoded JPEG is bounded. The decoded Bitmap returned keeps the original dimensions, so
        // its memory size is not limited by maxSize, and the input bitmap is left untouched.
        while (baos.size() > maxSize && options > 0) {
            // 清空baos
            baos.reset();
            // 这里压缩options%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
    }

    /**
     * 从网络下载Bitmap对象
     */
    public static Bitmap downloadBitmap(String url) {
        // Returns null when the url is malformed or the connection or decoding fails.
        Bitmap bitmap = null;
        URL mURL = null;
        try {
            mURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String saveToCamera(Context context, Bitmap bmp) throws IOException {
        // Files go to DCIM/Camera on primary external storage under a random UUID name, so
        // repeated saves do not overwrite each other.
        String fileFolder = Environment.getExternalStorageDirectory().getPath()
                + "/DCIM/Camera/";
        String fileName = UUID.randomUUID().toString() + ".jpg";
        return saveBitmap(context, bmp, fileFolder, fileName, true);
    }


    public static String saveBitmap(Context context, Bitmap bmp, String fileFolder,
                                    String fileName, boolean notifyCamera)
            throws IOException {
        File file = FileUtils.createFile(fileFolder, fileName);
        // try-with-resources closes the stream even when compress or flush throws, and the
        // IOException still reaches the caller.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                file))) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The media-scanner broadcast is sent only when notifyCamera is true; it asks the system
        // to index the new file so gallery apps can list it.
        if (notifyCamera) {
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
        }
        return file.getAbsolutePath();
    }

    /**
     * scale Bitmap
     *
     * @param src
     * @param scaleRatio
     * @return
     */
    public static Bitmap scale(Bitmap src, float scaleRatio) {
        return scaleBitmap(src, scaleRatio, false);
    }

    public static Bitmap scaleBitmap(Bitmap src, float scaleRatio, boolean needRecycled) {
        Bitmap resultBitmap;
        if (src == null) {
            return null;
        }
        int bitmapWidth = src.getWidth();
        int bitmapHeight = src.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(scaleRatio, scaleRatio);
        resultBitmap = Bitmap.createBitmap(src, 0, 0, bitmapWidth, bitmapHeight,
                matrix, true);
        // Bitmap.createBitmap can hand back src itself when nothing changes, for instance at ratio
        // 1.0 on an immutable bitmap. That case returns early, so src is not recycled and the
        // result stays valid.
        if (resultBitmap.equals(src)) {
            return resultBitmap;
        } else {
            if (needRecycled) {
                src.recycle();
            }
            return resultBitmap;
        }
    }

    public static Bitmap applyColorFilter(Bitmap bitmap, int color) {
        if (bitmap == null) {
            return null;
        }
        Bitmap mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(mBitmap);
        Paint mPaint = new Paint();
        // SRC_IN keeps each source pixel's alpha and replaces its colour with color: an opaque
        // pixel becomes color, and a transparent one stays transparent. The input bitmap is
        // neither changed nor recycled.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        mPaint.setColorFilter(colorFilter);
        canvas.drawBitmap(bitmap, 0, 0, mPaint);
        return mBitmap;
    }

}
