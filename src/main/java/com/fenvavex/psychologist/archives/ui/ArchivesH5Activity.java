/*
 * Shows a web page in a bridge-enabled WebView and lets the page set the title, close back to the
 * first screen, or ask for a photo. launch passes the URL and title as intent extras, which
 * onCreate reads before the base class runs, and initView then wires the clients, the bridge
 * handlers and the keyboard listener. Photos are requested in two ways that share one action
 * sheet: the page's file input stores a callback in uploadCallback, and the cropImage handler
 * stores cropParams. onActivityResult sends camera and gallery results to handlers that test
 * uploadCallback: when it is set they answer it with a URI, and otherwise they compress the image,
 * base64-encode it and call the page's cropImageDone2. Long-pressing an image offers to save it to
 * the gallery.
 */
package com.fenvavex.psychologist.archives.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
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

import app.core.common.util.ViewCapture;
import app.common.util.DebugLog;
import app.core.common.util.ScreenUtils;
import app.multistate.fragment.BaseStateActivity;
import com.fenvavex.psychologist.event.EventMessage;
import com.fenvavex.psychologist.event.EventTypes;
import app.ui.multistate.LoadingState;
import app.ui.dialog.MessageDialog;
import app.init.MediaSaver;
import app.core.main.util.PathUtils;
import app.core.main.helper.PermissionRequest;
import app.init.SoftKeyboardFixer;

import java.io.File;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: H5界面
 */
public class ArchivesH5Activity extends BaseStateActivity implements View.OnClickListener {

    private MytitleBar titleBar;
    private ProgressBar progressBar;
    /**
     * Replaced in onCreate by the URL extra; getStringExtra yields null when the extra is absent,
     * and that null reaches loadUrl.
     */
    private String pageUrl = "";
    /**
     * Extra keys shared by launch, which writes them, and onCreate, which reads them back.
     */
    private static final String URL_KEY = "url";
    private static final String TITLE_KEY = "title";
    private String pageTitle;
    private BridgeWebView webView;
    /**
     * Static, so every instance of this activity in the process shares it. The chooser methods set
     * it, and whether it is null decides which branch handleCameraResult and handlePickResult
     * take. Every path that answers it sets it back to null so it is answered only once.
     */
    public static ValueCallback uploadCallback;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 11;
    private static final int REQUEST_PICK_PHOTO = 12;
    private static final int REQUEST_FILE = 13;
    /**
     * Built on the first showActionSheet call and reused afterwards, along with its three buttons.
     */
    private Dialog actionSheet;
    /**
     * Set by takePhoto before the camera starts and read by handleCameraResult, because the camera
     * writes to this file and not into the result intent.
     */
    private File photoFile;
    private Button choosePhotoButton;
    private Button takePhotoButton;
    private Button cancelButton;
    private View pendingView;

    private MultiStateContainer stateContainer = null;
    /**
     * saveImageView shows the bitmap Glide loaded, and imageLayout is the view captured for
     * saving, so the saved image is the layout's rendering and not the downloaded bytes.
     */
    private ImageView saveImageView;
    private RelativeLayout imageLayout;

    /**
     * Parsed from the cropImage bridge call. It stays null until the page makes that call, and its
     * "type" object receives the "img" data URL before it is sent back to the page.
     */
    private JSONObject cropParams = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_work_bench_h5;
    }

    @Override
    public void initData() {
    }


    @Override
    public void initView() {
        titleBar = findViewById(R.id.my_title_bar);
        progressBar = findViewById(R.id.myProgressBar);
        webView = findViewById(R.id.webView);
        saveImageView = findViewById(R.id.iv_save_img);
        imageLayout = findViewById(R.id.rl_img);

        // The intent title is applied only when it is non-empty. Otherwise the bar keeps its
        // layout text until onReceivedTitle or setUpTitle replaces it.
        if (!TextUtils.isEmpty(pageTitle)) {
            titleBar.setTitleText(pageTitle);
        }

        // The WebView starts in the loading state. onProgressChanged switches it to success when
        // progress reaches 100.
        stateContainer = MultiStatePage.bindMultiState(webView);
        stateContainer.show(new LoadingState());

        // Both clients are inner classes, so their callbacks reach this activity's fields such as
        // uploadCallback, stateContainer and titleBar.
        webView.setWebViewClient(new H5WebViewClient(webView));
        webView.setWebChromeClient(new H5WebChromeClient());

        WebSettings webSettings = webView.getSettings();
        // The bridge handlers below depend on page script, so JavaScript must be on. DOM storage
        // lets the page use localStorage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources such as
            // images. The setting only exists from Lollipop, which is why the SDK check is needed.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.loadUrl(pageUrl);

        // Expects JSON with a "title" string. Malformed data or a missing key throws, and the
        // exception is ignored, leaving the title unchanged. The callback function is never
        // invoked, so the page gets no reply.
        webView.registerHandler("setUpTitle", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String title = object.getString("title");
                    if (!TextUtils.isEmpty(title)) {
                        titleBar.setTitleText(title);
                    }
                } catch (Exception e) {

                }
            }
        });

        // The data is ignored. The event is posted before finish() so it is already sent when this
        // screen closes.
        webView.registerHandler("backToFirst", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                postEventMessage(new EventMessage(EventTypes.BACK_TO_FIRST));
                finish();
            }
        });

        // When the data does not parse, cropParams keeps its previous value, which may be null,
        // and the sheet still opens. With null cropParams, a compressed image is not sent to the
        // page.
        webView.registerHandler("cropImage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    cropParams = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showActionSheet();
            }
        });

        // The bottom margin is set to the keyboard height while it shows and removed when it hides.
        ScreenUtils.INSTANCE.addKeyboardListener(this, new ScreenUtils.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean visible, int bottom) {
                if (visible) {
                    // New FrameLayout params replace the view's params in both branches, so any
                    // other margins or size from the layout file are dropped.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    params.bottomMargin = bottom;
                    webView.setLayoutParams(params);
                } else {
                    webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        });

    }

    @Override
    public void initListener() {

        titleBar.setOnChildViewClick(new MytitleBar.OnChildViewClickListener() {

            @Override
            public void onLeftClick(@NotNull View childView) {
                // Steps back through page history while there is any. On the first page it closes
                // the activity.
                if (webView.canGoBack()) {
                    goBackOrFinish();
                } else {
                    finish();
                }
            }

            @Override
            public void onCenterClick(@NotNull View childView) {
            }

            @Override
            public void onRightClick(@NotNull View childView) {

            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // Returning true for every known hit type, not only images, consumes the long
                // press. Only a null result or UNKNOWN_TYPE lets the WebView handle it itself.
                WebView.HitTestResult result = ((WebView) view).getHitTestResult();
                if (null == result) {
                    return false;
                }
                int type = result.getType();
                if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
                    return false;
                }

                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    // 获取图片的路径
                    String saveImgUrl = result.getExtra();
                    showImageSaveDialog(saveImgUrl);
                }
                return true;
            }
        });

    }

    /**
     * Glide loads the URL as a bitmap and places it in saveImageView. Only then is the save dialog
     * shown. If the load fails, onResourceReady never runs, so no dialog appears.
     */
    private void showImageSaveDialog(String imageUrl) {
        Glide.with(ArchivesH5Activity.this)
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        saveImageView.setImageBitmap(resource);
                        MessageDialog dialog = new MessageDialog(ArchivesH5Activity.this);
                        dialog.setTitle("保存图片到相册？").setMessage("").setListener(new MessageDialog.ButtonListener() {
                            @Override
                            public void onPositive() {
                                dialog.dismiss();
                                // Permissions are requested only after the user agrees. Denial
                                // does nothing and saves nothing.
                                new PermissionRequest()
                                        .request(ArchivesH5Activity.this, "存储空间", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .setCallback(new PermissionRequest.PermissionCallback() {

                                            @Override
                                            public void onGranted(List<String> permissions) {
                                                // Captures imageLayout with the freshly set bitmap.
                                                // A null capture skips saving without telling the
                                                // user.
                                                Bitmap bitmap = ViewCapture.INSTANCE.captureView(imageLayout);
                                                if (bitmap != null) {
                                                    MediaSaver saver = new MediaSaver();
                                                    saver.saveImageToCamera(ArchivesH5Activity.this, bitmap);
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

    /**
     * Answering with null tells the WebView that no file was chosen, which ends its pending
     * chooser. Clearing the field afterwards stops a later result from answering the same callback
     * again.
     */
    private void clearUploadCallback() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
    }

    private void showActionSheet() {
        // Later calls only re-show the dialog, so the layout, listeners and window attributes
        // below are set up once.
        if (null != actionSheet) {
            actionSheet.show();
        } else {
            //创建自定义的ActionSheet布局
            actionSheet = new Dialog(this, R.style.my_action_sheet_dialog);
            View panel = LayoutInflater.from(this).inflate(R.layout.layout_camera_control, null);
            choosePhotoButton = panel.findViewById(R.id.choosePhoto);
            takePhotoButton = panel.findViewById(R.id.btn_takePhoto);
            cancelButton = panel.findViewById(R.id.btn_cancel);

            // All three buttons share the activity's onClick, which tells them apart by view id.
            choosePhotoButton.setOnClickListener(ArchivesH5Activity.this);
            takePhotoButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            Window window = actionSheet.getWindow();
            // Zero decor padding together with a width equal to the screen width lets the sheet
            // span the whole screen. Gravity BOTTOM anchors it to the bottom edge.
            window.getDecorView().setPadding(0, 0, 0, 0);
            //获得window窗口的属性
            WindowManager.LayoutParams lp = window.getAttributes();
            //设置窗口宽度为充满全屏
            lp.x = 0;
            lp.y = -1000;
            lp.gravity = Gravity.BOTTOM;
            // An alpha of 0.9 makes the whole sheet window slightly translucent.
            lp.alpha = 0.9F;

            lp.width = ScreenUtils.INSTANCE.getScreenWidth(this); //设置宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            actionSheet.onWindowAttributesChanged(lp);
            // Outside touches do not close the sheet. The cancel button and the back key answer a
            // pending chooser.
            actionSheet.setCanceledOnTouchOutside(false);
            // This listener runs on cancel, such as the back key, but not on dismiss(). The photo
            // buttons call dismiss(), so they keep uploadCallback pending for the activity result.
            actionSheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    clearUploadCallback();
                }
            });
            actionSheet.setContentView(panel);
            actionSheet.show();
        }
    }

    /**
     * The extras written here are read back in onCreate under the same keys.
     */
    public static void launch(Context context, String url, String title) {
        Intent intent = new Intent(context, ArchivesH5Activity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(TITLE_KEY, title);
        context.startActivity(intent);
    }

    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            // goBack is asynchronous, so updateTitle here reads whatever the history list reports
            // right away. onReceivedTitle calls updateTitle again once the earlier page reports
            // its title.
            webView.goBack();
            updateTitle();
        } else {
            finish();
        }
    }

    /**
     * Reads the title of the current history entry and ignores the live page title. For example, a
     * 20-character title becomes its first 13 characters plus "...", which is 16 in all, while a
     * title of exactly 15 characters is kept whole and trimmed. A null title leaves the bar
     * unchanged.
     */
    private void updateTitle() {
        DebugLog.INSTANCE.logError(webView.getUrl());
        WebHistoryItem webHistoryItem = webView.copyBackForwardList().getCurrentItem();
        if (null != webHistoryItem) {
            if (null != webHistoryItem.getTitle() && webHistoryItem.getTitle().length() > 15) {
                titleBar.setTitleText(webHistoryItem.getTitle().substring(0, 13) + "...");
            } else if (null != webHistoryItem.getTitle()) {
                titleBar.setTitleText(webHistoryItem.getTitle().trim());
            }
        }
    }


    /**
     * Scans from the newest history entry toward the oldest, counting the entries it passes before
     * the first one whose URL contains key. For entries [a, b, c] and key "a" it returns 2. When
     * nothing matches it returns 0, which is the same value as a match on the newest entry.
     */
    private int getStepsBackTo(String key) {
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        int steps = 0;
        boolean find = false;
        for (int i = mWebBackForwardList.getSize() - 1; i >= 0; i--) {
            if (mWebBackForwardList.getItemAtIndex(i).getUrl().contains(key)) {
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
     * @param urlKey 返回之前的那一步
     */
    private void goBackToUrl(String urlKey) {
        // The scan runs from newest to oldest. It stops at the first entry containing urlKey. On
        // the way, each entry containing the current URL overwrites currentIndex. For [home, list,
        // detail] viewed at detail with key "home", currentIndex is 2 and targetIndex is 0, so it
        // moves by -2. With no match, targetIndex stays 0, which is the oldest entry.
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        int targetIndex = 0;
        int currentIndex = 0;
        for (int i = mWebBackForwardList.getSize() - 1; i >= 0; i--) {
            if (mWebBackForwardList.getItemAtIndex(i).getUrl().contains(urlKey)) {
                targetIndex = i;
                break;
            } else if (mWebBackForwardList.getItemAtIndex(i).getUrl().contains(webView.getUrl())) {
                currentIndex = i;
            }
        }

        webView.goBackOrForward(targetIndex - currentIndex);
    }

    private void pickPhoto() {
        // The picker returns the chosen image's content URI in the result intent's data, which
        // handlePickResult reads.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    private void takePhoto() {
        // The photo goes into a "psy" folder under the shared Pictures directory. The millisecond
        // timestamp makes each name distinct between calls.
        String phoneDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File file = new File(phoneDir, "psy");
        if (!file.exists()) {
            file.mkdirs();
        }
        String picName = "IvMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        photoFile = new File(file + File.separator + picName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri uri = FileProvider.getUriForFile(this, "com.fenvavex.psychologist.provider", photoFile);
            grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        }

        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }


    private void handlePickResult(int resultCode, Intent data) {
        if (uploadCallback != null) {
            Uri imageUri = null;
            if ((data != null) && (resultCode == RESULT_OK)) {
                imageUri = data.getData();
            }
            if (imageUri != null) {
                /****处理获取图片****/
                String imagePath = PathUtils.getPath(ArchivesH5Activity.this, imageUri);
                File file = new File(imagePath);
                Uri newimageUri = Uri.fromFile(file);
                // From Lollipop on, the chooser callback expects Uri[]. The older
                // openFileChooser overloads store a callback that takes a single Uri. The raw
                // ValueCallback type lets both be held in one field.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    // Each branch nulls the field right after answering, so a stray second result
                    // cannot reach the same callback.
                    uploadCallback.onReceiveValue(new Uri[]{newimageUri});
                    uploadCallback = null;
                } else {
                    uploadCallback.onReceiveValue(newimageUri);
                    uploadCallback = null;
                }
            } else {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
        } else {
            Uri imageUri = null;
            if ((data != null) && (resultCode == RESULT_OK)) {
                imageUri = data.getData();
            }
            if (imageUri != null) {
                /****处理获取图片****/
                String imagePath = PathUtils.getPath(ArchivesH5Activity.this, imageUri);

                // ignoreBy(10) sets Luban's size threshold in kilobytes below which the file is
                // passed through uncompressed. The compressed file then arrives in onSuccess off
                // this call.
                Luban.with(this)
                        .load(imagePath)
                        .ignoreBy(10)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                String base64 = MediaSaver.readFileAsBase64(file.getPath());
                                try {
                                    if (cropParams != null) {
                                        // cropParams must contain a "type" object. Otherwise
                                        // getJSONObject throws, the exception is caught, and the
                                        // page is not called. Because the same object is reused,
                                        // each new image overwrites the previous "img" value.
                                        cropParams.getJSONObject("type").put("img", "data:image/jpeg;base64," + base64);
                                        DebugLog.INSTANCE.error("base64--", cropParams.toString());
                                        // toString renders the JSON object as a script object
                                        // literal, so cropImageDone2 receives the whole params
                                        // object with type.img set to a data URL.
                                        webView.loadUrl("javascript:cropImageDone2(" + cropParams + ")");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        }).launch();
            }

        }
    }

    private void handleCameraResult(int resultCode) {
        if (uploadCallback != null) {
            if (resultCode == RESULT_OK) {
                Uri imageUri = Uri.fromFile(photoFile);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    uploadCallback.onReceiveValue(new Uri[]{imageUri});
                    uploadCallback = null;
                } else {
                    uploadCallback.onReceiveValue(imageUri);
                    uploadCallback = null;
                }
            } else {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
        } else {
            // Crop mode compresses the captured file at photoFile and sends it to the page the
            // same way the gallery branch does.
            Luban.with(this)
                    .load(photoFile.getPath())
                    .ignoreBy(10)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            String base64 = MediaSaver.readFileAsBase64(file.getPath());
                            try {
                                if (cropParams != null) {
                                    cropParams.getJSONObject("type").put("img", "data:image/jpeg;base64," + base64);
                                    webView.loadUrl("javascript:cropImageDone2(" + cropParams + ")");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    }).launch();
        }
    }

    /**
     * Only the two photo request codes are handled; REQUEST_FILE has no case here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base class also sees every result before the request codes are
        // matched.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                handleCameraResult(resultCode);
                break;
            case REQUEST_PICK_PHOTO:
                handlePickResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_takePhoto:
                // Each photo button first requests storage permissions. The sheet is dismissed
                // only after the permissions are granted, so on denial it stays open and
                // uploadCallback stays pending until cancel or back.
                new PermissionRequest()
                        .request(ArchivesH5Activity.this, "存储空间", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setCallback(new PermissionRequest.PermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions) {
                                takePhoto();
                                // dismiss(), not cancel(), so the sheet's cancel listener does not
                                // clear uploadCallback before the photo result arrives.
                                actionSheet.dismiss();
                            }

                            @Override
                            public void onDenied(List<String> permissions) {

                            }
                        });
                break;
            case R.id.choosePhoto:
                new PermissionRequest()
                        .request(ArchivesH5Activity.this, "存储空间", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setCallback(new PermissionRequest.PermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions) {
                                pickPhoto();
                                actionSheet.dismiss();
                            }

                            @Override
                            public void onDenied(List<String> permissions) {

                            }
                        });

                break;
            case R.id.btn_cancel:
                // A pending chooser is answered with null before the sheet closes. In crop mode
                // there is nothing to answer.
                clearUploadCallback();
                actionSheet.dismiss();
                break;
        }
    }

    /**
     * Only shouldOverrideUrlLoading adds behaviour. Page start and finish just delegate to the
     * bridge client.
     */
    public class H5WebViewClient extends BridgeWebViewClient {

        public H5WebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * WeChat and Alipay payment links are handed to an external app and not loaded here. A
         * missing handler app is swallowed.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 如果是微信h5支付链接
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (Exception e) {
                }
                // Returning true stops the WebView from loading the scheme itself, whether or not
                // an external app opened it.
                return true;
            } else if (url.contains("alipays://platformapi")) {
                // 如果是支付宝h5支付链接
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public class H5WebChromeClient extends WebChromeClient {

        /**
         * FileChooserParams is ignored, so accept types and capture hints do not change the
         * sheet's options. Returning true commits the app to answering filePathCallback later,
         * which the photo handlers or the cancel paths do.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            showActionSheet();
            uploadCallback = filePathCallback;
            return true;
        }

        /**
         * Not overrides. The older WebView looks up openFileChooser by name; these take a
         * single-Uri callback.
         */
        public void openFileChooser(final ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            showActionSheet();
            uploadCallback = uploadMsg;
        }

        public void openFileChooser(final ValueCallback<Uri> uploadMsg, String acceptType) {
            showActionSheet();
            uploadCallback = uploadMsg;
        }

        public void openFileChooser(final ValueCallback<Uri> uploadMsg) {
            showActionSheet();
            uploadCallback = uploadMsg;
        }


        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The script result is confirmed at once, before the user taps anything. The dialog is
            // not cancelable and its key listener consumes every key, back included, so only the
            // button closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder
                    .setTitle("提示信息")
                    .setMessage(message)
                    .setPositiveButton("确定", null);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            builder.setCancelable(false);
            builder.create().show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // The script stays blocked until a button is pressed or the dialog is cancelled. The
            // cancel listener also answers cancel, so a cancelled dialog still releases the
            // script.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder
                    .setTitle("提示信息")
                    .setMessage(message)
                    .setPositiveButton("确定", new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            result.confirm();
                        }
                    })
                    .setNeutralButton("取消", new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            result.cancel();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });

            // Consuming every key, back included, means the key listener never cancels the dialog
            // itself.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    Log.v("onJsConfirm", "keyCode==" + keyCode + "event="
                            + event);
                    return true;
                }
            });
            builder.create().show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, final JsPromptResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder
                    .setTitle("提示信息")
                    .setMessage(message);

            // The single-line field is prefilled with the script's default value. Its text is
            // returned on confirm, and cancel returns no value.
            final EditText input = new EditText(view.getContext());
            input.setSingleLine();
            input.setText(defaultValue);
            builder.setView(input)
                    .setPositiveButton("确定", new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            result.confirm(input.getText().toString());
                        }

                    })
                    .setNeutralButton("取消", new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            result.cancel();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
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
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 percent the container leaves the loading state set in initView. Pages that
            // never report 100 stay on the loading state.
            if (newProgress == 100) {
                stateContainer.show(new SuccessState());
            }

            super.onProgressChanged(view, newProgress);
        }

        /**
         * The title argument is not used. updateTitle rereads the current history entry, so the
         * same truncation rule applies here.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            updateTitle();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so pageUrl and pageTitle already hold their
        // values during anything the base class runs from its own onCreate.
        Intent intent = getIntent();
        if (null != intent) {
            pageUrl = intent.getStringExtra(URL_KEY);
            pageTitle = intent.getStringExtra(TITLE_KEY);
        }


        super.onCreate(savedInstanceState);

        SoftKeyboardFixer.assistActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy, and it must not be used after this
        // point.
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history available, the back key goes back and is consumed. Otherwise finish() runs
        // and the key still passes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
        // The activity's pause and resume are forwarded so the WebView pauses and resumes along
        // with it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Events delivered to this activity are ignored.
     */
    @Override
    public void onEventMessage(@NotNull EventMessage event) {

    }
}
