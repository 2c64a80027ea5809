/*
 * Shows a web page in a BridgeWebView and links it to native dialogs, image saving, photo uploads
 * and payment apps, taking the address and starting title from the url and title intent extras.
 * initView sets up the clients, settings, keyboard handling and the three JS bridge handlers, then
 * loads the URL. When the page asks for a file, MyWebChromeClient stores the page's callback in
 * fileUploadCallback and shows an action sheet. The chosen button starts the camera or gallery,
 * and onActivityResult passes the resulting Uri, or null, back to that callback and clears it. A
 * long press on an image, or the savePoster bridge call, leads to a confirm dialog and a storage
 * permission request before a bitmap is written through MediaSaver.
 */
package com.fenvavex.psychologist.my.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import org.jetbrains.annotations.NotNull;

import cn.com.jsbridge.BridgeHandler;
import cn.com.jsbridge.BridgeWebViewClient;
import cn.com.jsbridge.CallBackFunction;

import cn.com.jsbridge.BridgeWebView;

import com.fenvavex.psychologist.R;
import com.fenvavex.psychologist.views.MytitleBar;
import com.zy.multistatepage.MultiStateContainer;
import com.zy.multistatepage.MultiStatePage;
import com.zy.multistatepage.state.SuccessState;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.common.util.DebugLog;
import app.core.common.util.ViewCapture;
import app.core.common.util.ScreenUtils;
import app.core.main.util.PathUtils;
import app.init.MediaSaver;
import app.core.main.helper.PermissionRequest;
import app.init.SoftKeyboardFixer;
import app.multistate.fragment.BaseStateActivity;
import app.ui.dialog.MessageDialog;
import app.ui.multistate.LoadingState;
import com.fenvavex.psychologist.event.EventMessage;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyH5Activity extends BaseStateActivity implements View.OnClickListener {

    private static final String TITLE_EXTRA = "title";
    private static final String URL_EXTRA = "url";

    /**
     * Request codes for startActivityForResult. onActivityResult matches REQUEST_CAMERA and
     * REQUEST_PICK_IMAGE to decide which result handler runs.
     */
    private static final int REQUEST_CAMERA = 11;
    private static final int REQUEST_PICK_IMAGE = 12;
    private static final int REQUEST_FILE = 13;

    /**
     * Holds the page's pending upload callback. It is a ValueCallback<Uri> when set by
     * openFileChooser and a ValueCallback<Uri[]> when set by onShowFileChooser, which is why the
     * result handlers choose the argument type by SDK level. clearFileCallback,
     * handleGalleryResult and handleCameraResult each send a value and then set it to null.
     * Because the field is static, every instance of the activity shares it.
     */
    public static ValueCallback fileUploadCallback;
    private BridgeWebView webView;
    private ProgressBar progressBar;
    private ImageView saveImageView;
    private MytitleBar titleBar;
    private Dialog actionSheetDialog;
    private Button takePhotoButton;
    private Button choosePhotoButton;
    private Button cancelButton;
    /**
     * onCreate replaces this with the intent extra, which is null when the extra is absent.
     */
    private String url = "";
    private String title;
    private MultiStateContainer stateContainer = null;
    private RelativeLayout imageLayout;
    /**
     * Set by openCamera before the capture intent starts and read by handleCameraResult, so the
     * camera result depends on openCamera having run first in this instance.
     */
    private File cameraImageFile;
    private View statusBarView;

    /**
     * 跳转到历史记录中最近一条包含url的页面
     */
    private void goBackToUrl(String url) {
        // Scans from the newest entry to the oldest. Example: history [A, B, C] with C current and
        // url "A". At i=2, C contains the current URL, so currentPosition=2. At i=1 nothing
        // matches. At i=0 A matches, so positionToGo=0 and goBackOrForward(-2) returns to A. If
        // nothing matches, positionToGo stays 0.
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();//深度拷贝
        int positionToGo = 0;
        int currentPosition = 0;
        for (int i = webBackForwardList.getSize() - 1; i >= 0; i--) {
            if (webBackForwardList.getItemAtIndex(i).getUrl().contains(url)) {
                positionToGo = i;
                break;
            } else if (webBackForwardList.getItemAtIndex(i).getUrl().contains(webView.getUrl())) {
                currentPosition = i;
            }
        }
        webView.goBackOrForward(positionToGo - currentPosition);
    }

    /**
     * 取消上传，清空网页上传文件的callback
     */
    private void clearFileCallback() {
        // Passing null tells the WebView that file selection ended without a file. Nulling the
        // field afterwards stops a later result from reaching a callback that was already
        // answered.
        if (fileUploadCallback != null) {
            fileUploadCallback.onReceiveValue(null);
            fileUploadCallback = null;
        }
    }

    /**
     * 从历史栈顶向下查找第一条包含url的记录，返回中间经过的步数；若找不到，则为0。
     */
    private int countStepsBackTo(String url) {
        // Counts entries from the top of history until the first match. Example: [A, B, C] with
        // url "A": i=2 gives steps=1, i=1 gives steps=2, and A matches at i=0, so the result is 2.
        // A match on the newest entry also returns 0, which is the same as not found.
        boolean find = false;
        int steps = 0;// 表示步数
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();// 深度拷贝
        int size = webBackForwardList.getSize();

        for (int i = size - 1; i >= 0; i--) {
            if (webBackForwardList.getItemAtIndex(i).getUrl().contains(url)) {
                find = true;
                break;
            }
            steps++;
        }
        if (find) {
            return steps;
        }
        return 0;
    }

    /**
     * 更新title
     */
    private void updateTitle() {
        // The URL is only logged. The title comes from the current history item.
        String url = webView.getUrl();
        DebugLog.INSTANCE.logError(url);
        WebHistoryItem item = webView.copyBackForwardList().getCurrentItem();
        if (item != null) {
            // Titles over 15 characters are cut to their first 13 characters plus "...". For
            // example, a 20-character title shows as 13 characters followed by three dots. Shorter
            // titles are trimmed. A null item or a null title leaves the bar as it is.
            if (item.getTitle() != null && item.getTitle().length() > 15) {
                titleBar.setTitleText(item.getTitle().substring(0, 13) + "...");
            } else if (item.getTitle() != null) {
                titleBar.setTitleText(item.getTitle().trim());
            }
        }
    }

    /**
     * 网页回退
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
            // onReceivedTitle calls updateTitle again once the page reports its title, so the bar
            // also follows the page that loads after goBack.
            updateTitle();
        } else {
            finish();
        }
    }

    /**
     * base64Image is expected to be a data URI, because decodeBase64Image keeps only the text
     * after the first comma. Decoding waits until storage permission is granted. If the user
     * denies it or presses the negative button, nothing is saved.
     */
    private void askSaveDecodedImage(final String base64Image) {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle("\u4fdd\u5b58\u6d4b\u8bc4\u7ed3\u679c\u5230\u76f8\u518c\uff1f")
                .setMessage("")
                .setListener(new MessageDialog.ButtonListener() {
                    @Override
                    public void onPositive() {
                        dialog.dismiss();

                        new PermissionRequest().request(MyH5Activity.this, "\u5b58\u50a8\u7a7a\u95f4", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).setCallback(new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions) {
                                Bitmap bitmap = decodeBase64Image(base64Image);
                                if (bitmap != null) {
                                    MediaSaver mediaSaver = new MediaSaver();
                                    mediaSaver.saveImageToCamera(MyH5Activity.this, bitmap);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {

                            }
                        });
                    }

                    @Override
                    public void onNegative() {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void saveImage(final String picURL) {
        // Glide loads the image asynchronously, and the dialog opens only once the bitmap is
        // ready. The bitmap is placed in saveImageView, but what gets saved is a capture of
        // imageLayout as it renders when permission is granted.
        Glide.with(this).asBitmap().load(picURL).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                saveImageView.setImageBitmap(bitmap);
                final MessageDialog dialog = new MessageDialog(MyH5Activity.this);
                dialog.setTitle("\u4fdd\u5b58\u56fe\u7247\u5230\u76f8\u518c\uff1f")
                        .setMessage("")
                        .setListener(new MessageDialog.ButtonListener() {
                            @Override
                            public void onPositive() {
                                dialog.dismiss();

                                new PermissionRequest().request(MyH5Activity.this, "\u5b58\u50a8\u7a7a\u95f4", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).setCallback(new PermissionRequest.PermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions) {
                                        Bitmap mbitmap = ViewCapture.INSTANCE.captureView(imageLayout);
                                        if (mbitmap != null) {
                                            MediaSaver mediaSaver = new MediaSaver();
                                            mediaSaver.saveImageToCamera(MyH5Activity.this, mbitmap);
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {

                                    }
                                });
                            }

                            @Override
                            public void onNegative() {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    private void showActionSheet() {
        // The sheet is built once and reused. Its three buttons report to this activity's onClick.
        if (actionSheetDialog != null) {
            actionSheetDialog.show();
        } else {
            actionSheetDialog = new Dialog(MyH5Activity.this, R.style.my_action_sheet_dialog);
            View view = LayoutInflater.from(MyH5Activity.this).inflate(R.layout.layout_camera_control, null);

            choosePhotoButton = view.findViewById(R.id.choosePhoto);
            takePhotoButton = view.findViewById(R.id.btn_takePhoto);
            cancelButton = view.findViewById(R.id.btn_cancel);

            choosePhotoButton.setOnClickListener(this);
            takePhotoButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            Window window = actionSheetDialog.getWindow();
            // The decor padding is removed and the width is set to the screen width so the sheet
            // spans the full bottom edge. Its height wraps its content, and alpha 0.9 makes it
            // slightly translucent.
            window.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = -1000;
            lp.gravity = Gravity.BOTTOM;
            lp.alpha = 0.9f;

            lp.width = ScreenUtils.INSTANCE.getScreenWidth(MyH5Activity.this);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            actionSheetDialog.onWindowAttributesChanged(lp);
            // Touches outside do not close the sheet. Cancelling it, for example with the back
            // key, goes through the cancel listener, which answers the page's file callback with
            // null so the page does not wait forever.
            actionSheetDialog.setCanceledOnTouchOutside(false);
            actionSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    clearFileCallback();
                }
            });
            actionSheetDialog.setContentView(view);
            actionSheetDialog.show();
        }
    }

    /**
     * Entry point for other screens. url and title travel as extras that onCreate reads.
     */
    public static void start(Context context, String url, String title) {
        Intent starter = new Intent(context, MyH5Activity.class);
        starter.putExtra(URL_EXTRA, url);
        starter.putExtra(TITLE_EXTRA, title);
        context.startActivity(starter);
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Replaces the LoadingState that initView showed over the WebView once loading reaches
            // 100.
            if (newProgress == 100) {
                stateContainer.show(new SuccessState());
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            updateTitle();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setTitle("\u63d0\u793a\u4fe1\u606f").setMessage(message).setPositiveButton("\u786e\u5b9a", null);
            b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            b.setCancelable(false);
            b.create().show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setTitle("\u63d0\u793a\u4fe1\u606f").setMessage(message).setPositiveButton("\u786e\u5b9a",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNeutralButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    Log.v("onJsConfirm", "keyCode==" + keyCode + "event="
                            + event);
                    return true;
                }
            });
            b.create().show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, final JsPromptResult result) {

            // The prompt shows the page's message with a single-line field pre-filled with
            // defaultValue. Confirm returns the typed text, and cancel returns no value. The key
            // listener consumes all keys here as well.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    view.getContext());
            builder.setTitle("\u63d0\u793a\u4fe1\u606f").setMessage(message);
            final EditText et = new EditText(view.getContext());
            et.setSingleLine();
            et.setText(defaultValue);
            builder.setView(et).setPositiveButton("\u786e\u5b9a",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm(et.getText().toString());
                        }
                    }).setNeutralButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });

            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    Log.v("onJsPrompt", "keyCode==" + keyCode + "event="
                            + event);
                    return true;
                }
            });

            builder.create().show();
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url,
                                        String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        // 弹出选择框，并保存网页传入的文件回调
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            showActionSheet();
            fileUploadCallback = valueCallback;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            showActionSheet();
            fileUploadCallback = valueCallback;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            showActionSheet();
            fileUploadCallback = valueCallback;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that this app will answer filePathCallback, which
            // the result handlers do with a Uri[] or null.
            showActionSheet();
            fileUploadCallback = filePathCallback;
            return true;
        }
    }

    public static Bitmap decodeBase64Image(String dataUri) {
        try {
            // Keeps the text after the first comma, so "data:image/png;base64,XXXX" becomes
            // "XXXX". A string without a comma throws ArrayIndexOutOfBoundsException, and null
            // input throws NullPointerException. Both are caught and give null. decodeByteArray
            // also returns null for bytes that are not an image.
            String base64 = dataUri.split(",")[1];

            byte[] imageBytes = Base64.decode(base64, Base64.DEFAULT);

            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void openGalleryPicker() {
        // Opens a picker for images in shared media. The chosen item arrives as a content Uri in
        // onActivityResult under REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private void openCamera() {
        // 存放相机拍摄图片的目录
        File imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "psy");
        // 创建目录
        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs();
        }

        // The current time in milliseconds makes the name differ for each shot taken in the same
        // directory.
        cameraImageFile = new File(imageDirectory + File.separator + "IvMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            imageUri = FileProvider.getUriForFile(this, "com.fenvavex.psychologist.provider", cameraImageFile);
            grantUriPermission(getPackageName(), imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            imageUri = Uri.fromFile(cameraImageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void handleGalleryResult(int resultCode, Intent data) {
        if (fileUploadCallback == null) return;
        // A cancelled pick, or one without data, becomes null, and that null is sent to the page
        // below.
        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
        if (result != null) {  //获得图片的绝对路径
            // The content Uri is turned into a file path through PathUtils and then wrapped as a
            // file Uri before it is handed to the page.
            String filePath = PathUtils.getPath(MyH5Activity.this, result);
            Uri realUri = Uri.fromFile(new File(filePath));
            // KITKAT_WATCH is API 20, so this branch covers API 21 and later, where
            // onShowFileChooser supplies a callback that expects Uri[]. Lower levels get a single
            // Uri.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                fileUploadCallback.onReceiveValue(new Uri[]{realUri});
                fileUploadCallback = null;
            } else {
                fileUploadCallback.onReceiveValue(realUri);
                fileUploadCallback = null;
            }
        } else {
            fileUploadCallback.onReceiveValue(null);
            fileUploadCallback = null;
        }
    }

    /**
     * Camera intents here put the photo in cameraImageFile rather than in the result Intent, so
     * only resultCode is checked. Any code other than RESULT_OK sends null to the page.
     */
    private void handleCameraResult(int resultCode) {
        if (fileUploadCallback != null) {
            if (resultCode == RESULT_OK) {
                Uri result = Uri.fromFile(cameraImageFile);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    fileUploadCallback.onReceiveValue(new Uri[]{result});
                    fileUploadCallback = null;
                } else {
                    fileUploadCallback.onReceiveValue(result);
                    fileUploadCallback = null;
                }
            } else {
                fileUploadCallback.onReceiveValue(null);
                fileUploadCallback = null;
            }
        }
    }

    @Override
    public void initListener() {
        titleBar.setOnChildViewClick(new MytitleBar.OnChildViewClickListener() {
            @Override
            public void onLeftClick(@NotNull View v) {
                // Behaves like the back key: the page steps back through history when it can, and
                // the activity closes otherwise.
                if (webView.canGoBack()) {
                    goBackOrFinish();
                } else {
                    finish();
                }
            }

            @Override
            public void onCenterClick(@NotNull View v) {
            }

            @Override
            public void onRightClick(@NotNull View v) {
            }
        });

        // Only image hits start a save. UNKNOWN_TYPE returns false so default long-press handling
        // applies. Phone numbers and other types are consumed with no action.
        webView.setOnLongClickListener(new View.OnLongClickListener() {//部分长按返回null
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
                if (hitTestResult == null) {
                    return false;
                } else {
                    int type = hitTestResult.getType();
                    switch (type) {
                        case WebView.HitTestResult.UNKNOWN_TYPE:
                            return false;
                        case WebView.HitTestResult.PHONE_TYPE:
                            break;
                        case WebView.HitTestResult.IMAGE_TYPE:
                            String imgURL = hitTestResult.getExtra();
                            saveImage(imgURL);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            }
        });
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.my_title_bar);
        progressBar = findViewById(R.id.myProgressBar);
        webView = findViewById(R.id.webView);
        saveImageView = findViewById(R.id.iv_save_img);
        imageLayout = findViewById(R.id.rl_img);
        statusBarView = findViewById(R.id.v_status_bar);
        ScreenUtils screenUtils = ScreenUtils.INSTANCE;
        // Sizes the spacer view to the status bar height reported by ScreenUtils.
        statusBarView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenUtils.getStatusBarHeight(this)));
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleText(title);
        }
        // Wraps the WebView in a multi-state container and shows the loading state.
        // MyWebChromeClient switches it to success at 100 progress.
        stateContainer = MultiStatePage.bindMultiState(webView);
        stateContainer.show(new LoadingState());

        webView.setWebViewClient(new PayWebViewClient(webView));
        webView.setWebChromeClient(new MyWebChromeClient());
        WebSettings webSettings = webView.getSettings();
        // 让WebView能够执行javaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        // From LOLLIPOP on, compatibility mode lets some HTTP content load inside HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        screenUtils.addKeyboardListener(this, new ScreenUtils.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean isShow, int keyboardHeight) {
                // While the keyboard is shown, a bottom margin equal to its height keeps the
                // WebView's content above it. When the keyboard hides, plain full-size params
                // restore the layout.
                if (isShow) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.bottomMargin = keyboardHeight;
                    webView.setLayoutParams(lp);
                } else {
                    webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        });

        // Expects JSON such as {"title": "..."}. Malformed data or a missing key is ignored, and
        // the bridge callback is never called.
        webView.registerHandler("setUpTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    String title = json.getString("title");
                    titleBar.setTitleText(title);
                } catch (Exception ex) {

                }
            }
        });

        // Closes the activity whatever data the page sends.
        webView.registerHandler("backToFirst", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
            }
        });

        // Expects JSON whose "img" value is a data URI, which askSaveDecodedImage then offers to
        // save.
        webView.registerHandler("savePoster", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    String base64Image = json.getString("img");
                    askSaveDecodedImage(base64Image);
                } catch (JSONException e) {
                    // 处理解析错误
                    e.printStackTrace();
                }
            }
        });

        // Loading comes last so the clients, settings and bridge handlers are all in place before
        // the page starts running.
        webView.loadUrl(url);
    }

    /**
     * 拦截微信、支付宝的支付链接，交给对应的App打开
     */
    public class PayWebViewClient extends BridgeWebViewClient {

        /**
         * The WebView is passed up to BridgeWebViewClient, and URLs not handled here go to it in
         * shouldOverrideUrlLoading.
         */
        public PayWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The two payment URL schemes are handed to an external app through ACTION_VIEW.
            // Returning true keeps the WebView from loading them. If no app can open them,
            // startActivity throws, the error is swallowed, and the link is still treated as
            // handled.
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            } else if (url.contains("alipays://platformapi")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
            // Every other URL goes to the bridge client's default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches by request code. Any other code is ignored, which leaves fileUploadCallback
        // untouched.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                handleGalleryResult(resultCode, data);
                break;
            case REQUEST_CAMERA:
                handleCameraResult(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onEventMessage(@NotNull EventMessage message) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Assigned before super.onCreate so that title and url are in place for initView,
            // which reads both.
            url = intent.getStringExtra(URL_EXTRA);
            title = intent.getStringExtra(TITLE_EXTRA);
        }
        super.onCreate(savedInstanceState);
        SoftKeyboardFixer.assistActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView after the base class has done its own teardown.
        webView.destroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // dismiss does not trigger the sheet's cancel listener, so the pending callback is
                // cleared here directly.
                clearFileCallback();
                actionSheetDialog.dismiss();
                break;
            case R.id.btn_takePhoto:
                // The sheet closes only after permission is granted and the camera or gallery has
                // been started. On denial it stays open and the page's callback stays pending
                // until cancel is pressed.
                new PermissionRequest().request(this, "\u5b58\u50a8\u7a7a\u95f4", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).setCallback(new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {
                        openCamera();
                        actionSheetDialog.dismiss();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {

                    }
                });
                break;
            case R.id.choosePhoto:
                new PermissionRequest().request(this, "\u5b58\u50a8\u7a7a\u95f4", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).setCallback(new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {
                        openGalleryPicker();
                        actionSheetDialog.dismiss();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {

                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, the back key steps back and is consumed. Without history, the activity
        // finishes and the event still goes on to super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                goBackOrFinish();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the activity's pause and resume on to the WebView so it can suspend and restart
        // its page work along with the screen.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
