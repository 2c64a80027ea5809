// Stand-in for Umeng share's ShareAction (com.umeng.socialize, not served). WeChat shares (friends
// and moments) are handed to the served WeChat open SDK: a SendMessageToWX request with a web
// page, image or text message. The images are read off the main thread (a link is downloaded),
// the request is sent and the listener called back on the main thread. The listener gets onResult
// once WeChat took the request, onError when WeChat is not installed or refused it. QQ is not
// served: QQ and Qzone shares end in onError.
package com.umeng.socialize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static final int THUMB_SIZE = 120;
    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMImage image;
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        if (platform != SHARE_MEDIA.WEIXIN && platform != SHARE_MEDIA.WEIXIN_CIRCLE) {
            listener.onError(platform, new UnsupportedOperationException("QQ 分享不可用"));
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, PlatformConfig.weixinAppId, false);
        if (!api.isWXAppInstalled()) {
            listener.onError(platform, new IllegalStateException("未安装微信"));
            return;
        }
        new Thread(() -> {
            WXMediaMessage message = message();
            main.post(() -> send(api, message));
        }).start();
    }

    /** The message for WeChat; null when the image to share cannot be read. */
    private WXMediaMessage message() {
        WXMediaMessage message = new WXMediaMessage();
        UMImage thumb;
        if (web != null) {
            message.mediaObject = new WXWebpageObject(web.url);
            message.title = web.title;
            message.description = web.description;
            thumb = web.thumb;
        } else if (image != null) {
            Bitmap bitmap = image.toBitmap();
            if (bitmap == null) return null;
            message.mediaObject = new WXImageObject(bitmap);
            thumb = image.thumb;
        } else {
            message.mediaObject = new WXTextObject(text);
            message.description = text;
            thumb = null;
        }
        Bitmap thumbBitmap = thumb == null ? null : thumb.toBitmap();
        if (thumbBitmap != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(thumbBitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
        return message;
    }

    private void send(IWXAPI api, WXMediaMessage message) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = platform == SHARE_MEDIA.WEIXIN ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if (message != null && api.sendReq(req)) {
            listener.onResult(platform);
        } else {
            listener.onError(platform, new IllegalStateException("微信未接受分享"));
        }
    }
}
