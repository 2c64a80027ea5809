/*
 * Checks whether the QQ client is installed. If it is, routes a share to the QQ or QZONE media of
 * the SHARE_MEDIA enum and picks the MediaShare call from the params' mode. If it is not, the
 * params' listener, when set, gets onShareFailed and nothing is shared. Instances hold no state,
 * and ShareManager creates a new one for each QQ or QZone share.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

public class QqShareHandler {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QQ_JUMP_ACTIVITY = "com.tencent.mobileqq.activity.JumpActivity";


    /**
     * <p>描述：判断qq客户端是否存在的方法</p>
     * <p>使用说明：用来判断qq客户端是否存在的方法</p>
     * <p>参数：上下文</p>
     * <p>返回值：true：存在，false：不存在</p>
     */
    public static boolean isQqInstalled(Context context) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // Scans the installed packages one by one and returns true at the first exact match of
        // QQ_PACKAGE. A null list counts as not installed.
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                // 判断是否存在qq客户端
                if (packName.equals(QQ_PACKAGE)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void dispatchQqShare(Activity activity, SHARE_MEDIA channel, ShareManager.ShareParams params) {
        // MODE_IMAGE goes to image sharing. MODE_WEB, MODE_DEFAULT and any other mode all end in
        // MediaShare.shareWeb.
        if (params.mode == ShareManager.MODE_IMAGE) {
            shareQqWithImage(activity, channel, params);
        } else if (params.mode == ShareManager.MODE_WEB) {
            shareQqWeb(activity, channel, params);
        } else {
            shareQqDefault(activity, channel, params);
        }
    }

    private void shareQqDefault(Activity activity, SHARE_MEDIA channel, ShareManager.ShareParams params) {
        MediaShare.shareWeb(activity, channel, params);
    }

    private void shareQqWeb(Activity activity, SHARE_MEDIA channel, ShareManager.ShareParams params) {
        MediaShare.shareWeb(activity, channel, params);
    }

    private void shareQqWithImage(Activity activity, SHARE_MEDIA channel, ShareManager.ShareParams params) {
        MediaShare.shareImageAuto(activity, channel, params);
    }


    public void share(Activity activity, ShareManager.ShareParams params) {
        boolean isQQInstalled = isQqInstalled(activity);
        ShareCallback shareListener = params.listener;
        if (!isQQInstalled) {
            if (shareListener != null) {
                // The failure message tells the user that no client was detected.
                shareListener.onShareFailed(params.type, params.mode, "未检测到客户端");
            }
        } else {
            // Any type other than TYPE_QQ goes to QZONE. For example, TYPE_QZONE (2) is shared to
            // QZONE.
            if (params.type == ShareManager.TYPE_QQ) {
                dispatchQqShare(activity, SHARE_MEDIA.QQ, params);
            } else {
                dispatchQqShare(activity, SHARE_MEDIA.QZONE, params);
            }
        }
    }
}
