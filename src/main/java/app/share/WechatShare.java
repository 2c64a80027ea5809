/*
 * Shares to WeChat through the MediaShare helpers after checking that the WeChat app is installed.
 * share is the public entry. params.type picks the target, either a friend chat or the moments
 * feed, and then params.mode picks image or web content. The matching MediaShare method builds and
 * sends the request and reports the outcome to params.listener.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

public class WechatShare {

    /**
     * Walks every installed package and returns true on the first whose name is com.tencent.mm. A
     * null list counts as not installed.
     */
    public static boolean isWeChatInstalled(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> packageInfo = pm.getInstalledPackages(0);
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                String pn = packageInfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void shareWeb(Activity activity, SHARE_MEDIA platform, ShareManager.ShareParams params) {
        MediaShare.shareWeb(activity, platform, params);
    }

    // mode 101：图片，102及其余：网页
    private void shareByMode(Activity activity, SHARE_MEDIA platform, ShareManager.ShareParams params) {
        // params.mode picks the content kind. 101 (MODE_IMAGE) is an image, and 102 (MODE_WEB) or
        // anything else is a web link.
        switch (params.mode) {
            case ShareManager.MODE_IMAGE: {
                shareImage(activity, platform, params);
                break;
            }
            case ShareManager.MODE_WEB: {
                shareWeb(activity, platform, params);
                break;
            }
            default: {
                shareWeb(activity, platform, params);
                break;
            }
        }
    }

    /**
     * Image mode goes through shareImageAuto, so its checks on shareUrl, bitmap and imageUrl apply
     * here.
     */
    private void shareImage(Activity activity, SHARE_MEDIA platform, ShareManager.ShareParams params) {
        MediaShare.shareImageAuto(activity, platform, params);
    }

    private void shareTextOnly(Activity activity, SHARE_MEDIA platform, ShareManager.ShareParams params) {
        MediaShare.shareText(activity, platform, params);
    }

    public void share(Activity activity, ShareManager.ShareParams params) {
        boolean installed = WechatShare.isWeChatInstalled(activity);
        // callback is used without a null check, so params.listener must be set; when WeChat is
        // missing nothing is sent.
        ShareCallback callback = params.listener;
        if (!installed) {
            callback.onShareFailed(params.type, params.mode, "未检测到客户端");
        } else {
            // type 3 分享给微信好友，其余分享到朋友圈
            if (params.type == ShareManager.TYPE_WECHAT) {
                // Only TYPE_WECHAT goes to a friend chat; every other type, unknown ones included,
                // goes to the moments feed.
                shareByMode(activity, SHARE_MEDIA.WEIXIN, params);
            } else {
                shareByMode(activity, SHARE_MEDIA.WEIXIN_CIRCLE, params);
            }
        }
    }

}
