/*
 * Hosts an H5 page in a bridge-enabled WebView with a title bar, a loading state, and native
 * helpers the page can call by name. The start method passes url and title as extras; onCreate
 * reads them before the base class runs initView, which loads the url, registers the setUpTitle,
 * backToFirst and cropImage handlers and tracks the keyboard height. Image input goes through one
 * action-sheet dialog by two routes: a page file chooser stores the static fileCallback and gets
 * the picked or captured Uri back, while a cropImage call stores pendingParams, sends the image
 * through UCrop and returns it to the page as a base64 data URL via cropImageDone2. Long-pressing
 * an image offers to save it, and payment scheme links are handed to outside apps.
 */
package com.fenvavex.psychologist.workbench.ui;

import android.Manifest;
import android.app.Activity;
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

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import org.jetbrains.annotations.NotNull;

import cn.com.jsbridge.BridgeHandler;
import cn.com.jsbridge.BridgeWebView;
import cn.com.jsbridge.BridgeWebViewClient;
import cn.com.jsbridge.CallBackFunction;

import com.fenvavex.psychologist.R;
import com.fenvavex.psychologist.views.MytitleBar;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.zy.multistatepage.MultiStateContainer;
import com.zy.multistatepage.MultiStatePage;
import com.zy.multistatepage.state.SuccessState;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.common.util.DebugLog;
import app.core.common.util.ScreenUtils;
import app.core.common.util.ViewCapture;
import app.h5.links.WebLinks;
import app.core.main.util.PathUtils;
import app.init.MediaSaver;
import app.core.main.helper.PermissionRequest;
import app.init.SoftKeyboardFixer;
import app.multistate.fragment.BaseStateActivity;
import app.ui.dialog.MessageDialog;
import app.ui.multistate.LoadingState;
import com.fenvavex.psychologist.event.EventMessage;
import com.fenvavex.psychologist.event.EventTypes;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5页面的统一结构
 */
public class WorkBenchH5Activity extends BaseStateActivity implements View.OnClickListener {

    /**
     * Bound around the web view in initView; it shows LoadingState until onProgressChanged reports
     * 100, then SuccessState.
     */
    private MultiStateContainer stateContainer = null;
    private BridgeWebView webView;
    private MytitleBar titleBar;
    private ProgressBar progressBar;
    private String title;
    /**
     * Starts empty, but onCreate overwrites it with the url extra. It is the launch url that
     * initView and onRightClick test, and it does not follow navigation inside the page.
     */
    private String url = "";

    /**
     * Extra keys shared by start, which writes them, and onCreate, which reads them back.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    /**
     * saveImage shows a downloaded bitmap in saveImageView, but what it saves is a capture of
     * imageLayout rather than that bitmap.
     */
    private RelativeLayout imageLayout;
    private ImageView saveImageView;
    private View shareImageView;

    /**
     * Built lazily by showCameraDialog on first use and reused after that; its three buttons route
     * to onClick.
     */
    private Dialog cameraDialog;
    //选择图片
    private Button choosePhotoButton;
    //拍照
    private Button takePhotoButton;
    //取消
    private Button cancelButton;
    //回调选中的图片
    public static ValueCallback fileCallback;

    /**
     * Request codes for startActivityForResult; onActivityResult tells results apart by these and
     * by UCrop.REQUEST_CROP for the crop screen.
     */
    private static final int REQUEST_TAKE_PHOTO = 11;
    //图片处理
    private static final int REQUEST_PICK_PHOTO = 12;
    private static final int REQUEST_CROP = 13;
    /**
     * Set by takePhoto before the camera starts, because the camera writes to this path and
     * returns no Uri; onCaptureResult reads it afterwards.
     */
    private File photoFile;
    /**
     * Arguments of the last cropImage bridge call. Its "type" object supplies "scale" for the crop
     * ratio and later receives the "img" data URL. It is not cleared after a crop.
     */
    private JSONObject pendingParams = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_work_bench_h5;
    }

    @Override
    public void onEventMessage(@NotNull EventMessage message) {

    }

    @Override
    public void initData() {

    }


    /**
     * Called by the base class from onCreate, so url and title are already set. Clients and
     * settings are applied before loadUrl, then the bridge handlers are registered for the page to
     * call by name.
     */
    @Override
    public void initView() {
        titleBar = findViewById(R.id.my_title_bar);
        progressBar = findViewById(R.id.myProgressBar);
        webView = findViewById(R.id.webView);
        saveImageView = findViewById(R.id.iv_save_img);
        imageLayout = findViewById(R.id.rl_img);
        //快捷的title处理
        titleBar.setTitleText(title);
        // The right-hand text appears only when the launch url contains the consulting-time edit
        // link; onRightClick repeats the same test.
        if (url.contains(WebLinks.INSTANCE.getURL_EDIT_CONSULTING_SERVICE_TIME())) {
            titleBar.setRightText("时间配置说明");
            titleBar.setRightTextColor(R.color.color_fedc5e);
            titleBar.setRightTextVisible(true);
        } else {
            titleBar.setRightTextVisible(false);
        }
        // The loading state shows first; ChromeClient.onProgressChanged swaps it for the success
        // state at 100 percent.
        stateContainer = MultiStatePage.bindMultiState(webView);
        stateContainer.show(new LoadingState());
        // PayWebViewClient extends the bridge client, so bridge messages keep working while
        // payment links are diverted.
        webView.setWebViewClient(new PayWebViewClient(webView));
        webView.setWebChromeClient(new ChromeClient());
        WebSettings mWebSettings = webView.getSettings();//得到WebView的设置项
        mWebSettings.setJavaScriptEnabled(true);//启用JS脚本
        mWebSettings.setDomStorageEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        // Mixed content mode exists from API 21; compatibility mode lets an https page load some
        // http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.loadUrl(url);
        //设置title的回调
        webView.registerHandler("setUpTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Expects JSON such as {"title":"..."}; bad JSON or a missing title key is
                    // ignored and the title stays as it was.
                    JSONObject jsonObject = new JSONObject(data);
                    String title = jsonObject.getString("title");
                    getTitleBar(WorkBenchH5Activity.this).setTitleText(title);
                } catch (Exception e) {
                }
            }
        });
        //html页面完成，回退到原生页面
        webView.registerHandler("backToFirst", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The event is posted before finish, so listeners learn the page is done while
                // this screen closes.
                postEventMessage(new EventMessage(EventTypes.BACK_TO_FIRST));
                finish();
            }
        });
        //裁剪图片
        webView.registerHandler("cropImage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Keeps the page's arguments for the crop result. If data is not valid JSON,
                    // pendingParams keeps its previous value and the dialog still opens.
                    pendingParams = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This route sets no fileCallback, so unless a file chooser is still waiting,
                // onActivityResult sends the photo to the crop step instead of straight back to
                // the page.
                openCameraDialog(WorkBenchH5Activity.this);
            }
        });

        //获取键盘的变offset
        ScreenUtils.INSTANCE.addKeyboardListener(this, new ScreenUtils.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean isShow, int keyboardHeight) {
                // Shrinks the web view with a bottom margin equal to the keyboard height so
                // focused inputs stay above the keyboard; for a 700 px keyboard the view ends 700
                // px above the bottom. Hiding the keyboard restores full size with no margin.
                if (isShow) {
                    //键盘弹出
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.bottomMargin = keyboardHeight;
                    getWebView(WorkBenchH5Activity.this).setLayoutParams(params);
                } else {
                    getWebView(WorkBenchH5Activity.this).setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        });

    }

    @Override
    public void initListener() {
        titleBar.setOnChildViewClick(new MytitleBar.OnChildViewClickListener() {
            @Override
            public void onLeftClick(@NotNull View view) {
                // Steps back in page history when there is any; only a page with no history closes
                // the screen.
                if (getWebView(WorkBenchH5Activity.this).canGoBack()) {
                    goBackOrExit(WorkBenchH5Activity.this);
                } else {
                    finish();
                }
            }

            @Override
            public void onRightClick(@NotNull View view) {
                // This checks the url the screen was opened with, not the page currently shown. It
                // matches the check initView uses to show the right-hand text.
                String launchUrl = getUrl(WorkBenchH5Activity.this);
                if (launchUrl.contains(WebLinks.INSTANCE.getURL_EDIT_CONSULTING_SERVICE_TIME())) {
                    //打开时间配置说明页面
                    WebLinks.INSTANCE.openTimeConfigExplain(WorkBenchH5Activity.this);
                }
            }

            @Override
            public void onCenterClick(@NotNull View view) {

            }
        });
        //长按图片时弹出保存图片的对话框
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // getHitTestResult describes the element under the last touch; for IMAGE_TYPE,
                // getExtra holds the image url.
                WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
                if (hitTestResult == null) {
                    return false;
                }
                int type = hitTestResult.getType();
                // Unknown targets return false so the default long-press handling runs; every
                // other type, image or not, is consumed.
                if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
                    return false;
                } else if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    //点击dialog保存图片
                    String imgUrl = hitTestResult.getExtra();
                    saveImage(imgUrl);
                    return true;
                }
                return true;
            }
        });
    }

    /**
     * 保存图片
     *
     * @param imagePath 根据图片url保存图片到本地
     */

    private void saveImage(String imagePath) {
        // Glide loads the image off the UI thread and delivers the bitmap here, so the dialog
        // opens only once loading succeeds.
        Glide.with(this).asBitmap().load(imagePath).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                // The bitmap is only shown in saveImageView; what gets written is a capture of
                // imageLayout, taken after the user agrees.
                getSaveImageView(WorkBenchH5Activity.this).setImageBitmap(bitmap);
                MessageDialog dialog = new MessageDialog(WorkBenchH5Activity.this);
                dialog.setTitle("保存图片到相册？").setMessage("").setListener(new MessageDialog.ButtonListener() {
                    @Override
                    public void onPositive() {
                        dialog.dismiss();
                        //获取权限即可
                        PermissionRequest.PermissionCallback pc = new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions) {
                                //保存bitmap
                                Bitmap bitmap = ViewCapture.INSTANCE.captureView(getImageLayout(WorkBenchH5Activity.this));
                                if (bitmap != null) {
                                    MediaSaver mediaSaver = new MediaSaver();
                                    mediaSaver.saveImageToCamera(WorkBenchH5Activity.this, bitmap);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {

                            }
                        };
                        // The save waits for storage permission; on denial nothing happens.
                        new PermissionRequest().request(WorkBenchH5Activity.this, "存储空间", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).setCallback(pc);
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
     * The url and title extras must be read before super.onCreate, because the base class calls
     * initView from there and initView already reads both fields. If the intent has no url
     * extra, url becomes null and the contains() check in initView throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra(EXTRA_URL);
            title = intent.getStringExtra(EXTRA_TITLE);
        }
        super.onCreate(savedInstanceState);
        //处理键盘弹起
        SoftKeyboardFixer.assistActivity(this);

    }

    //进入h5的统一页面
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WorkBenchH5Activity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after the base class finishes its own teardown, so nothing may
        // touch webView after this.
        webView.destroy();
    }

    private void goBackToUrlInHistory(String url) {
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        //direction -1表示返回原来的页面 direction 1表示原来页面的下一个
        int direction;
        //找到某一个历史界面====
        int targetIndex = 0;
        int currentIndex = 0;
        for (int i = webBackForwardList.getSize() - 1; i >= 0; i--) {
            if (webBackForwardList.getItemAtIndex(i).getUrl().contains(url)) {
                targetIndex = i;
                break;
            }
            if (webBackForwardList.getItemAtIndex(i).getUrl().contains(webView.getUrl())) {
                currentIndex = i;
            }
        }
        direction = targetIndex - currentIndex;
        webView.goBackOrForward(direction);
    }

    //历史页面的回退步数
    private int getHistoryOffset(String url) {
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        //找到某一个历史界面====
        int steps = 0;
        boolean findTarget = false;
        for (int i = webBackForwardList.getSize() - 1; i >= 0; i--) {
            if (webBackForwardList.getItemAtIndex(i).getUrl().contains(url)) {
                findTarget = true;
                break;
            }
            steps++;
        }
        return findTarget ? steps : 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键落实处理历史
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back with history steps back and is consumed. With no history the activity finishes
            // and the event still goes to super. Other keys pass straight to super.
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
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Takes the title from the history's current item rather than from the title passed to
     * onReceivedTitle. Titles over 15 characters keep their first 13 plus "...", so a 20-character
     * title shows as 16 characters; shorter ones are trimmed. A null title or no current item
     * leaves the bar unchanged.
     */
    private void updateTitle() {
        DebugLog.INSTANCE.logError(webView.getUrl());
        //初始化页面的标题
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        WebHistoryItem webHistoryItem = webBackForwardList.getCurrentItem();
        if (webHistoryItem != null) {
            String titleToset;
            if (webHistoryItem.getTitle() != null && webHistoryItem.getTitle().length() > 15) {
                titleToset = webHistoryItem.getTitle().substring(0, 13) + "...";
                titleBar.setTitleText(titleToset);
            } else if (webHistoryItem.getTitle() != null) {
                titleToset = webHistoryItem.getTitle().trim();
                titleBar.setTitleText(titleToset);
            }
        }
    }

    /**
     * Shared by the back key and the title bar's left button; the title is refreshed right after
     * goBack is requested.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
            updateTitle();
        } else {
            finish();
        }
    }

    /**
     * Replaces the page's JavaScript dialogs with native AlertDialogs, drives the loading state
     * and the title, and routes file chooser requests into the camera dialog.
     */
    public class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setTitle("提示信息").setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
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
            // The key listener returns true for every key, so back cannot close the dialog; only
            // the buttons or a cancel end it.
            b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            b.create().show();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setTitle("提示信息").setMessage(message)
                    .setPositiveButton("确定", null);
            b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            // Not cancellable, and keys are swallowed, so OK is the only way to close it. result
            // is confirmed right after show, so the script goes on without waiting for OK.
            b.setCancelable(false);
            b.create().show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setTitle("提示信息").setMessage(message);
            // 填写提示文本
            final EditText input = new EditText(view.getContext());
            input.setSingleLine();
            input.setText(defaultValue);
            b.setView(input)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm(input.getText().toString());
                        }
                    })
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            // Back is swallowed; a button or a touch outside, through the cancel listener, ends
            // the prompt and confirms or cancels result.
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            b.create().show();
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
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
        public void onProgressChanged(WebView view, int newProgress) {
            // Only exactly 100 switches the state; lower values leave the loading state showing.
            if (newProgress == 100) {
                //加载完成的逻辑
                getStateContainer(WorkBenchH5Activity.this).show(new SuccessState());
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            //修改本地的标题
            refreshTitle(WorkBenchH5Activity.this);
        }

        //图片处理
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbacks, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true commits this code to answer filePathCallbacks once, with Uris or
            // null; WebView opens no new chooser until then. The callback is stored right after
            // the dialog is shown, since button clicks only arrive later.
            openCameraDialog(WorkBenchH5Activity.this);
            fileCallback = filePathCallbacks;
            return true;
        }

        /**
         * Not overrides: older WebView versions looked up these openFileChooser variants by name
         * and passed a single-Uri callback, which the result handlers answer on API 20 and below.
         */
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            openCameraDialog(WorkBenchH5Activity.this);
            fileCallback = filePathCallback;
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            openCameraDialog(WorkBenchH5Activity.this);
            fileCallback = filePathCallback;
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            openCameraDialog(WorkBenchH5Activity.this);
            fileCallback = filePathCallback;
        }
    }

    public class PayWebViewClient extends BridgeWebViewClient {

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
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    //有的客户端没有相关的应用存在
                }
                return true;
            }
            // Matched with contains rather than startsWith, so the alipays scheme may appear
            // anywhere in the url.
            if (url.contains("alipays://platformapi")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    //有的客户端没有相关的应用存在
                }
                return true;

            }
            // Everything else keeps the bridge client's handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }


    /**
     * 展示对话框
     */
    private void showCameraDialog() {
        // The first call builds and shows the dialog; later calls only show the same instance, so
        // buttons and window settings are set up once.
        if (cameraDialog != null) {
            cameraDialog.show();
        } else {
            cameraDialog = new Dialog(WorkBenchH5Activity.this, R.style.my_action_sheet_dialog);
            //修改窗口的显示
            View view = LayoutInflater.from(this).inflate(R.layout.layout_camera_control, null);
            choosePhotoButton = view.findViewById(R.id.choosePhoto);
            takePhotoButton = view.findViewById(R.id.btn_takePhoto);
            cancelButton = view.findViewById(R.id.btn_cancel);
            choosePhotoButton.setOnClickListener(this);
            takePhotoButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            final Window dialogWindow = cameraDialog.getWindow();
            // Zero decor padding, full screen width and bottom gravity make the dialog sit as a
            // sheet along the bottom edge at 90 percent opacity.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0; // 新位置X坐标
            lp.y = -1000; // 新位置Y坐标
            lp.gravity = Gravity.BOTTOM;
            lp.alpha = 0.9f; // 透明度
            lp.width = ScreenUtils.INSTANCE.getScreenWidth(WorkBenchH5Activity.this); // 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
            dialogWindow.setAttributes(lp);
            // 当Window的Attributes改变时系统会调用此函数
            cameraDialog.onWindowAttributesChanged(lp);
            // Touching outside does nothing; back cancels, and the cancel listener runs
            // closeCameraDialog so a waiting chooser is answered with null.
            cameraDialog.setCanceledOnTouchOutside(false);
            cameraDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    closeCameraDialog();
                }
            });
            cameraDialog.setContentView(view);
            cameraDialog.show();
        }
    }

    /**
     * 关闭对话框
     */
    private void closeCameraDialog() {
        //取消时通知WebView没有选中文件
        if (fileCallback != null) {
            // Answering null ends the chooser request so the page can open it again; clearing the
            // static field keeps the same callback from being answered twice.
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        // cameraDialog must already exist here. That holds because this is only reached from the
        // dialog's own cancel button or its cancel listener.
        cameraDialog.dismiss();
    }

    /**
     * These static helpers give anonymous listeners and inner classes access to private members
     * through an explicit activity.
     */
    public static void openCameraDialog(WorkBenchH5Activity activity) {
        activity.showCameraDialog();
    }


    public static BridgeWebView getWebView(WorkBenchH5Activity activity) {
        return activity.webView;
    }

    public static void goBackOrExit(WorkBenchH5Activity activity) {
        activity.goBackOrFinish();
    }

    public static String getUrl(WorkBenchH5Activity activity) {
        return activity.url;
    }


    public static void saveImageFromUrl(WorkBenchH5Activity activity, String path) {
        activity.saveImage(path);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Both photo buttons first ask for storage permission, and only on grant does the picker
        // or camera start and the dialog close. dismiss, unlike cancel, does not run the cancel
        // listener, so fileCallback stays set for the result. On denial the dialog stays open.
        if (i == R.id.choosePhoto) {
            PermissionRequest.PermissionCallback pc = new PermissionRequest.PermissionCallback() {
                @Override
                public void onGranted(List<String> permissions) {
                    //跳转到打开图片才可以
                    launchPickPhoto(WorkBenchH5Activity.this);
                    //关闭对话框
                    getCameraDialog(WorkBenchH5Activity.this).dismiss();
                }

                @Override
                public void onDenied(List<String> permissions) {
                    //没有权限无法进行操作
                }
            };
            new PermissionRequest().request(WorkBenchH5Activity.this, "存储空间", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).setCallback(pc);

        } else if (i == R.id.btn_takePhoto) {
            PermissionRequest.PermissionCallback pc = new PermissionRequest.PermissionCallback() {
                @Override
                public void onGranted(List<String> permissions) {
                    //跳转到拍摄才可以
                    launchTakePhoto(WorkBenchH5Activity.this);
                    //关闭对话框
                    getCameraDialog(WorkBenchH5Activity.this).dismiss();
                }

                @Override
                public void onDenied(List<String> permissions) {
                    //没有权限无法操作
                }
            };
            new PermissionRequest().request(WorkBenchH5Activity.this, "存储空间", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).setCallback(pc);

        } else if (i == R.id.btn_cancel) {
            // Cancel goes through closeCameraDialog so a waiting chooser gets null.
            closeCameraDialog();

        }
    }

    public static void launchTakePhoto(WorkBenchH5Activity activity) {
        activity.takePhoto();
    }

    public static void launchPickPhoto(WorkBenchH5Activity activity) {
        activity.pickPhoto();
    }

    public static Dialog getCameraDialog(WorkBenchH5Activity activity) {
        return activity.cameraDialog;
    }

    public static MytitleBar getTitleBar(WorkBenchH5Activity activity) {
        return activity.titleBar;
    }

    public static void postEventMessageOf(WorkBenchH5Activity activity, EventMessage eventMessage) {
        activity.postEventMessage(eventMessage);
    }

    public static void refreshTitle(WorkBenchH5Activity activity) {
        activity.updateTitle();
    }

    public static MultiStateContainer getStateContainer(WorkBenchH5Activity activity) {
        return activity.stateContainer;
    }

    public static ImageView getSaveImageView(WorkBenchH5Activity activity) {
        return activity.saveImageView;
    }

    public static RelativeLayout getImageLayout(WorkBenchH5Activity activity) {
        return activity.imageLayout;
    }

    public static JSONObject setPendingParams(WorkBenchH5Activity activity, JSONObject jsonObject) {
        return activity.pendingParams = jsonObject;
    }

    /**
     * 裁剪图片，输入图片路径，输出图片路径，图片路径
     */
    public static void cropImage(Activity context, String imagePath, int requestCode, float scaleX, float scaleY) {
        // The source is a file Uri of imagePath; the result goes to a new jpg named by the current
        // time in the public Pictures folder, which is created if missing.
        Uri sourceUri = Uri.fromFile(new File(imagePath));
        //输出图片路经
        File outPicture = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!outPicture.exists()) {
            outPicture.mkdirs();
        }
        File outImage = new File(outPicture, System.currentTimeMillis() + ".jpg");
        Uri destinationUri = Uri.fromFile(outImage);
        UCrop uCrop = UCrop.of(sourceUri, destinationUri);

        UCrop.Options options = new UCrop.Options();

        // Free-style crop lets the user change the frame after it starts at the scaleX:scaleY
        // ratio, with the bottom controls hidden. Compression quality is 20 on the 0 to 100 JPEG
        // scale.
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setHideBottomControls(true);
        options.setToolbarColor(ContextCompat.getColor(context, R.color.color_003460));
        options.setStatusBarColor(ContextCompat.getColor(context, R.color.color_003460));
        options.setFreeStyleCropEnabled(true);
        options.setCompressionQuality(20);
        uCrop.withOptions(options);


        uCrop.withAspectRatio(scaleX, scaleY);

        // UCrop returns to context's onActivityResult with requestCode; callers here pass
        // UCrop.REQUEST_CROP, which onActivityResult matches.
        uCrop.start(context, requestCode);
    }

    private void pickPhoto() {
        // Opens the gallery picker; the chosen item's content Uri comes back in data for
        // onPickResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    private void takePhoto() {
        // Photos go to a psy folder in the public Pictures directory, named IvMG_ plus the current
        // milliseconds and .jpg.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "psy");
        if (!file.exists()) {
            file.mkdirs();
        }
        photoFile = new File(file + File.separator + "IvMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From API 24, passing a file Uri to another app throws, so the camera gets a FileProvider
        // content Uri whose authority must match a declared provider; older versions take the file
        // Uri directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri imageUri = FileProvider.getUriForFile(this, "com.fenvavex.psychologist.provider", photoFile);
            grantUriPermission(getPackageName(), imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加读权限
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        }
        startActivityForResult(imageCaptureIntent, REQUEST_TAKE_PHOTO);
    }

    /**
     * RESULT_OK results are handled here. A cancelled pick or capture answers a waiting
     * fileCallback with null, so the page can choose again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop result follows the same rule: only RESULT_OK reaches the crop branch.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                //通过file的路径进行裁剪
                onCaptureResult(resultCode);

            } else if (requestCode == REQUEST_PICK_PHOTO) {
                onPickResult(resultCode, data);

            } else if (requestCode == UCrop.REQUEST_CROP) {
                //返回裁剪好的图片
                //返回的URl要通过参数传递
                String croppedPath = PathUtils.getPath(this, UCrop.getOutput(data));
                String bitmapStr = MediaSaver.readFileAsBase64(croppedPath);
                try {
                    if (pendingParams != null) {
                        // newParams is the same object nested in pendingParams, so the img field
                        // put here appears when pendingParams is written out, e.g.
                        // {"type":{"scale":2,"img":"data:image/jpeg;base64,..."}}. With no type
                        // key, getJSONObject throws and the page is not called.
                        JSONObject newParams = pendingParams.getJSONObject("type");
                        newParams.put("img", "data:image/jpeg;base64," + bitmapStr);
                        // The JSON text is inlined into a javascript: url and run in the current
                        // page; loadUrl needs the UI thread, which onActivityResult runs on.
                        webView.loadUrl("javascript:" + "cropImageDone2" + "(" + pendingParams + ")");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } else if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    /**
     * With a chooser waiting, the picked image goes straight back to the page as a file Uri;
     * without one, it goes to the crop step driven by pendingParams.
     */
    private void onPickResult(int resultCode, Intent data) {
        if (fileCallback != null) {
            Uri uploadUri = null;
            if (data != null && resultCode == RESULT_OK) {
                uploadUri = data.getData();
            }
            if (uploadUri != null) {
                // The content Uri is resolved to a file path and rewrapped as a file Uri for the
                // page.
                String path = PathUtils.getPath(WorkBenchH5Activity.this, uploadUri);
                Uri realUri = Uri.fromFile(new File(path));
                // API 21 and above hold a Uri[] callback from onShowFileChooser; below that, the
                // openFileChooser callback takes a single Uri.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    fileCallback.onReceiveValue(new Uri[]{realUri});
                    fileCallback = null;
                } else {
                    fileCallback.onReceiveValue(realUri);
                    fileCallback = null;
                }
            } else {
                //没有选中文件也要通知
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        } else {
            Uri uploadUri = null;
            if (data != null && resultCode == RESULT_OK) {
                uploadUri = data.getData();
            }
            if (uploadUri != null) {
                String path = PathUtils.getPath(WorkBenchH5Activity.this, uploadUri);
                //进入裁剪界面，裁剪按照要求裁剪===type
                //按照要求去裁剪图片（现在这里设置为按照一定尺寸裁剪）
                if (pendingParams != null) {
                    try {
                        if(pendingParams.has("type")){
                            JSONObject params = pendingParams.getJSONObject("type");
                            //使用比例参数
                            if(params.has("scale")){
                                double scale = params.getDouble("scale");
                                float width = 100f;
                                // Width is fixed at 100 and height is 100 / scale, so scale means
                                // width over height: scale 2 gives 100:50 and scale 0.5 gives
                                // 100:200. A scale of 0 makes height infinite.
                                float height = (float) (100.0 / scale);
                                cropImage(this, path, UCrop.REQUEST_CROP, width, height);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same split as onPickResult, but the image is photoFile itself, so no path lookup is needed.
     */
    private void onCaptureResult(int resultCode) {
        if (fileCallback != null) {
            Uri realUri;
            if (resultCode == RESULT_OK) {
                realUri = Uri.fromFile(photoFile);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    fileCallback.onReceiveValue(new Uri[]{realUri});
                    fileCallback = null;
                } else {
                    fileCallback.onReceiveValue(realUri);
                    fileCallback = null;
                }
            } else {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        } else {
            //按照要求去裁剪图片（现在这里设置为按照一定尺寸裁剪）
            if (pendingParams != null) {
                try {
                    if(pendingParams.has("type")){
                        JSONObject params = pendingParams.getJSONObject("type");
                        //使用比例参数
                        if(params.has("scale")){
                            double scale = params.getDouble("scale");
                            float width = 100f;
                            // Same ratio rule as a picked photo: width 100, height 100 / scale.
                            float height = (float) (100.0 / scale);
                            cropImage(this, photoFile.getPath(), UCrop.REQUEST_CROP, width, height);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
