/*
 * Builds share requests for the Umeng social SDK from a ShareManager.ShareParams and reports the
 * outcome to the ShareCallback held in params.listener. Web links, images and plain text each go
 * through a ShareAction. Its listener maps the SDK's result, error and cancel events to
 * onShareSuccess, onShareFailed and onShareCancelled, passing params.type and params.mode back
 * each time. shareImageAuto is the public entry for images and chooses between the private
 * file-or-bitmap path and the remote-URL path. No state is kept between calls.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.fenvavex.psychologist.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MediaShare {

    /**
     * Returns the encoded bytes, PNG if the PNG already fits in size, otherwise JPEG at the first
     * quality step that fits.
     */
    public static byte[] compressToSize(Bitmap bmp, int size) {
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, quality, baos);// 先以PNG输出，把数据存放到baos中
        // Qualities tried are 100, 90 … 20, because each pass compresses before subtracting. After
        // the pass at 20, quality is 10 and the loop stops, so the returned bytes can still be
        // larger than size.
        while (baos.toByteArray().length > size && quality != 10) {
            baos.reset(); // 重置baos即清空baos
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里按quality%压缩，把压缩后的数据存放到baos中
            quality -= 10;// 每次都减少10
        }
        return baos.toByteArray();
    }

    /**
     * Forwards an activity result to the UMShareAPI instance got for this activity; host
     * activities route their own onActivityResult here.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * umeng web分享
     */
    public static void shareWeb(Activity activity, SHARE_MEDIA platform, final ShareManager.ShareParams params) {
        // The listener below calls callback without a null check, so params.listener has to be set
        // before a web share.
        final ShareCallback callback = params.listener;

        // params.copyText is passed as the UMWeb link address, while title and text become its
        // heading and description.
        UMWeb web = new UMWeb(params.copyText);
        web.setTitle(params.title);//标题
        web.setDescription(params.text);//描述
        // A non-empty targetUrl is loaded as the thumbnail image; when it is empty the app's
        // launcher icon is used instead.
        if (!TextUtils.isEmpty(params.targetUrl)) {
            UMImage umImage = new UMImage(activity, params.targetUrl);
            web.setThumb(umImage);  //缩略图
        } else {
            UMImage umImage = new UMImage(activity, R.mipmap.ic_launcher);
            web.setThumb(umImage);  //缩略图
        }

        new ShareAction(activity).setPlatform(platform)//传入平台
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    // Nothing is reported when the share starts; the callback hears only the final
                    // outcome.
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        callback.onShareSuccess(params.type, params.mode);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        // The Throwable is dropped, so the callback gets the same fixed failure
                        // message whatever the cause.
                        callback.onShareFailed(params.type, params.mode, "分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        callback.onShareCancelled(params.type, params.mode);
                    }
                })//回调监听器
                .share();

    }

    /**
     * umeng图片分享
     * shareUrl和bitmap不可以都为null
     */
    private static void shareImageFile(Activity activity, SHARE_MEDIA platform, final ShareManager.ShareParams params) {

        // The main image comes from shareUrl when it is non-empty, else from bitmap.
        // shareImageAuto only calls this method when at least one of them is set.
        String shareUrl = params.shareUrl;
        final ShareCallback callback = params.listener;
        Bitmap bitmap = params.bitmap;

        UMImage umimage = null;
        if (!TextUtils.isEmpty(shareUrl)) {
            try {
                File file = new File(shareUrl);
                umimage = new UMImage(activity, file);
            } catch (Exception e) {
                // If building the file-based image throws, the failure is reported and no share is
                // started.
                callback.onShareFailed(params.type, params.mode, "图片路径不存在");
                return;
            }
        } else {
            umimage = new UMImage(activity, bitmap);
        }
        // 设置缩略图
        umimage.setThumb(new UMImage(activity, bitmap));
        umimage.compressStyle = UMImage.CompressStyle.QUALITY;

        new ShareAction(activity).setPlatform(platform)//传入平台
                .withMedia(umimage)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        callback.onShareSuccess(params.type, params.mode);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        callback.onShareFailed(params.type, params.mode, "分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        callback.onShareCancelled(params.type, params.mode);
                    }
                })//回调监听器
                .share();

    }

    /**
     * umeng url图片分享
     */
    private static void shareImageUrl(Activity activity, SHARE_MEDIA platform, final ShareManager.ShareParams params) {

        String imageUrl = params.imageUrl;
        final ShareCallback callback = params.listener;

        // The remote URL serves as both main image and thumbnail, since the UMImage is set as its
        // own thumb.
        UMImage umimage = new UMImage(activity, imageUrl);
        umimage.setThumb(umimage);
        umimage.compressStyle = UMImage.CompressStyle.QUALITY;

        new ShareAction(activity).setPlatform(platform)//传入平台
                .withMedia(umimage)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        callback.onShareSuccess(params.type, params.mode);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        callback.onShareFailed(params.type, params.mode, "分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        callback.onShareCancelled(params.type, params.mode);
                    }
                })//回调监听器
                .share();

    }

    public static void shareImageAuto(Activity activity, SHARE_MEDIA platform, final ShareManager.ShareParams params) {

        String imageUrl = params.imageUrl;
        String shareUrl = params.shareUrl;
        Bitmap bitmap = params.bitmap;
        final ShareCallback callback = params.listener;

        if (TextUtils.isEmpty(shareUrl) && bitmap == null) {
            if (!TextUtils.isEmpty(imageUrl)) {
                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                    shareImageUrl(activity, platform, params);
                } else {
                    // These failure paths check callback for null, so a missing listener here just
                    // means no report.
                    if (callback != null) {
                        callback.onShareFailed(params.type, params.mode, "分享的图片异常!");
                    }

                }
            } else {
                if (callback != null) {
                    callback.onShareFailed(params.type, params.mode, "分享的图片不能为空!");
                }
            }
        } else {
            shareImageFile(activity, platform, params);
        }

    }

    /**
     * 分享文字
     */
    public static void shareText(Activity activity, SHARE_MEDIA platform, final ShareManager.ShareParams params) {

        // Shares params.text alone, with the same result mapping as the other share methods;
        // params.listener must be non-null.
        final ShareCallback callback = params.listener;

        //分享纯文本
        new ShareAction(activity).setPlatform(platform)
                .withText(params.text)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        callback.onShareSuccess(params.type, params.mode);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        callback.onShareFailed(params.type, params.mode, "分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        callback.onShareCancelled(params.type, params.mode);
                    }
                }).share();

    }

}
