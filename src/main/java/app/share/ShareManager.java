/*
 * Central entry point for sharing. A holder-based singleton creates ShareParams, a chainable inner
 * class that carries the context, channel type, mode, content and an optional ShareDialog.
 * ShareParams.share either shows the dialog first, whose choice sets the type and then starts the
 * flow, or starts the flow right away. doShare requires a live Activity and otherwise reports
 * onShareFailed. dispatchByType records the params and hands off to QqShareHandler or WechatShare
 * by type, while a copy click puts copyText on the clipboard.
 */
package app.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ShareManager {

    /**
     * Holds the last params that passed the Activity checks; only dispatchByType writes it.
     */
    private ShareParams currentParams = null;

    /**
     * Channel codes for ShareParams.type: QQ and QZONE go to QqShareHandler, WECHAT and MOMENTS go
     * to WechatShare.
     */
    public static final int TYPE_QQ = 1;
    public static final int TYPE_QZONE = 2;
    public static final int TYPE_WECHAT = 3;
    public static final int TYPE_MOMENTS = 4;


    /**
     * Mode codes for ShareParams.mode. QqShareHandler sends MODE_IMAGE to image sharing and every
     * other mode to web sharing.
     */
    public static final int MODE_DEFAULT = 100;
    public static final int MODE_IMAGE = 101;
    public static final int MODE_WEB = 102;


    private ShareManager() {
    }

    /**
     * The JVM initializes the holder class once, on first use and thread-safely, so INSTANCE is
     * created lazily without locking.
     */
    public static class ShareManagerHolder {

        private static ShareManager INSTANCE = new ShareManager();

        private ShareManagerHolder() {
        }

        public static ShareManager getInstance() {
            return ShareManager.ShareManagerHolder.INSTANCE;
        }
    }

    /**
     * Static bridge that lets the dialog listener and share() reach the private doShare.
     */
    public static void startShareFlow(ShareManager shareManager, ShareParams params) {
        shareManager.doShare(params);
    }

    public static void copyFromDialog(ShareManager shareManager, ShareParams params) {
        shareManager.copyText(params);
    }

    private void copyText(ShareParams params) {
        // With null params or empty copyText, nothing is copied and no toast appears.
        if (params != null && !TextUtils.isEmpty(params.copyText)) {
            ClipboardManager clipboardManager = (ClipboardManager) params.context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(params.copyText);
            Toast.makeText(params.context, "复制成功", Toast.LENGTH_SHORT).show();
        }

    }

    public static ShareManager getDefault() {
        return ShareManager.ShareManagerHolder.getInstance();
    }

    private void doShare(ShareParams params) {
        if (params != null) {
            Context context = params.context;
            ShareCallback shareListener = params.listener;
            // A context that is not an Activity, such as an application context, fails with a
            // callback and never reaches dispatch.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Activity.isDestroyed was added in API 17. It is checked only above
                // JELLY_BEAN_MR1, and lower levels rely on isFinishing alone.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        dispatchByType(activity, params);
                    } else {
                        if (shareListener != null) {
                            shareListener.onShareFailed(params.type, params.mode, "分享所在Activity已经被销毁");
                        }
                    }
                } else {
                    if (activity != null && !activity.isFinishing()) {
                        dispatchByType(activity, params);
                    } else {
                        if (shareListener != null) {
                            shareListener.onShareFailed(params.type, params.mode, "分享所在Activity已经被销毁");
                        }
                    }
                }
            } else {
                if (shareListener != null) {
                    shareListener.onShareFailed(params.type, params.mode, "分享所在Activity不存在");
                }
            }

        }
    }


    private void dispatchByType(Activity activity, ShareParams params) {
        currentParams = params;
        // A type outside 1 to 4, for example 5, dispatches nothing and calls no callback, although
        // currentParams is still set.
        if (params.type == TYPE_QQ || params.type == TYPE_QZONE) {
            QqShareHandler qqShareHandler = new QqShareHandler();
            qqShareHandler.share(activity, params);
        } else if (params.type == TYPE_WECHAT || params.type == TYPE_MOMENTS) {
            WechatShare wechatShare = new WechatShare();
            wechatShare.share(activity, params);
        }
    }


    /**
     * ShareParams is an inner class, so it must be created through a manager. That binding is what
     * share() uses as ShareManager.this.
     */
    public ShareParams newParams(Context context) {
        return new ShareParams(context);
    }


    /**
     * Chainable settings where each setter returns this. The defaults are TYPE_QQ, MODE_DEFAULT
     * and showCopy true.
     */
    public final class ShareParams implements Serializable {

        public Context context;

        public int type = TYPE_QQ;

        public int mode = MODE_DEFAULT;

        public boolean showCopy = true;

        public ShareCallback listener;

        /**
         * When set, share() shows this dialog, and the user's choice replaces type.
         */
        public ShareDialog dialog;

        public Bitmap bitmap;

        public String title;
        public String text;
        public String imageUrl;
        public String targetUrl;
        public String shareUrl;
        public String copyText;


        public ShareParams(Context context) {
            this.context = context;
        }

        public ShareParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareParams setText(String text) {
            this.text = text;
            return this;
        }

        public ShareParams setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareParams setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public ShareParams setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }

        public ShareParams setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public ShareParams setCopyText(String copyText) {
            this.copyText = copyText;
            return this;
        }


        public ShareParams setListener(ShareCallback listener) {
            this.listener = listener;
            return this;
        }

        public ShareParams setType(@ShareManager.ShareChannel int type) {
            this.type = type;
            return this;
        }


        public ShareParams setMode(@ShareManager.ShareMode int mode) {
            this.mode = mode;
            return this;
        }

        public ShareParams setShowCopy(boolean showCopy) {
            this.showCopy = showCopy;
            return this;
        }

        public ShareParams setDialog(ShareDialog dialog) {
            this.dialog = dialog;
            return this;
        }

        /**
         * The listener captures params. A platform pick rewrites the type and starts the flow,
         * while a copy click goes to copyFromDialog.
         */
        private void showDialogThenShare(ShareParams params) {
            if (params != null) {
                ShareDialog dialog = params.dialog;
                dialog.setShowCopy(params.showCopy);
                if (dialog != null) {
                    dialog.show();
                    dialog.setListener(new ShareDialog.ShareDialogListener() {
                        @Override
                        public void onPlatformSelected(@ShareChannel int type) {
                            // The chosen channel overwrites the preset one. For example, the
                            // default TYPE_QQ (1) becomes TYPE_WECHAT (3) when the user taps
                            // WeChat.
                            params.setType(type);
                            ShareManager.startShareFlow(ShareManager.this, params);
                        }

                        @Override
                        public void onCopyClicked() {
                            ShareManager.copyFromDialog(ShareManager.this, params);
                        }
                    });
                }
            }
        }

        public void share() {
            if (this.dialog != null) {
                this.showDialogThenShare(this);
            } else {
                // With no dialog, the preset type is used directly.
                ShareManager.startShareFlow(ShareManager.this, this);
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passes the Activity's result data to MediaShare, so results of shares started there can
        // be handled.
        MediaShare.onActivityResult(activity, requestCode, resultCode, data);
    }


    /**
     * Marks ints meant to be channel codes. With SOURCE retention the compiler drops the
     * annotation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareChannel {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareMode {
    }


}
