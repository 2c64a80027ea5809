/*
 * Shows one web page inside a bridge-enabled WebView and links the page to native screens and
 * actions. The base class runs initView during onCreate. initView binds the views, installs the
 * two client classes and the named bridge handlers, and only then loads the launch url. After
 * that, the page drives the screen: it sets the title, reports the favourite state that the right
 * title-bar button toggles through the API, and signals when it is done. File uploads go from the
 * chrome client's chooser hooks to a bottom sheet, then to the camera or gallery, and come back
 * through onActivityResult into the static uploadCallback.
 */
package com.fenvavex.psychologist.growup.ui;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cn.com.jsbridge.BridgeHandler;
import cn.com.jsbridge.BridgeWebViewClient;
import cn.com.jsbridge.CallBackFunction;

import cn.com.jsbridge.BridgeWebView;

import app.multistate.fragment.BaseStateActivity;
import com.fenvavex.psychologist.event.EventMessage;
import app.core.main.util.PathUtils;
import app.init.MediaSaver;
import app.core.main.helper.PermissionRequest;
import app.init.SoftKeyboardFixer;
import app.h5.links.WebLinks;
import app.ui.multistate.LoadingState;
import app.ui.dialog.MessageDialog;
import app.http.ResponseCallback;
import app.common.util.DebugLog;
import app.core.common.util.ScreenUtils;
import app.core.common.util.ViewCapture;
import app.supervise.api.ApiManager;
import app.supervise.api.ResultChecker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenvavex.psychologist.R;
import com.fenvavex.psychologist.network.gson.JsonUtils;
import com.fenvavex.psychologist.network.gson.RequestResultBean;
import com.fenvavex.psychologist.views.MytitleBar;
import com.zy.multistatepage.MultiStateContainer;

import com.zy.multistatepage.MultiStatePage;
import com.zy.multistatepage.state.SuccessState;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one web page in a bridge-enabled WebView. It maps page events to the native title bar, to
 * the case/programme favourite toggle, to photo upload and to saving an image on long press. The
 * url, title and "from" extras are read in onCreate before super.onCreate, so they are set by the
 * time initView loads the page.
 */
public class GrowUpH5Activity extends BaseStateActivity implements View.OnClickListener {
    private BridgeWebView webView;
    private MytitleBar titleBar;
    private ProgressBar progressBar;

    /**
     * Overwritten in onCreate by the "url" extra, which may be null when the extra is absent.
     * updateTitleBar also reads it to decide whether the case-list link shows.
     */
    private String url = "";
    private String title;

    private MultiStateContainer multiStateContainer = null;

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private RelativeLayout imageLayout;
    private ImageView saveImageView;

    /**
     * Request codes sent with startActivityForResult. onActivityResult matches on them to route
     * the camera result and the gallery result to their own handlers.
     */
    private static final int REQUEST_CAMERA = 11;
    private static final int REQUEST_PICK = 12;
    private static final int REQUEST_FILE = 13;
    /**
     * Set by takePhoto before the camera starts. onCameraResult reads it to build the file URI it
     * hands to the page, so it must point to the file the camera was told to write.
     */
    private File cameraImageFile;
    /**
     * Static, so the field belongs to the class rather than to one activity. It holds at most one
     * pending chooser callback. The chrome client sets it, and it is set back to null as soon as a
     * result or null has been delivered to it.
     */
    public static ValueCallback uploadCallback;

    private View statusBarView;

    /**
     * Built the first time showImageChooserDialog runs and reused on every later call. The three
     * buttons inside it report to this activity's onClick.
     */
    private Dialog cameraDialog;
    private Button cancelButton;
    private Button takePhotoButton;
    private Button choosePhotoButton;

    /**
     * Link to the user's uploaded cases. updateTitleBar shows it only on the case-list page and
     * hides it everywhere else.
     */
    private TextView caseListView;

    /**
     * "1" means collected. Any other value, null included, counts as not collected, both for the
     * icon and for which request the right button sends.
     */
    private String caseCollect;//案例收藏状态
    /**
     * Set by the isCaseCollect bridge handler and sent with collectCase. It stays 0 until the page
     * has reported an id.
     */
    private int caseId;

    private String programmeCollect;//方案收藏状态
    private int programmeId;

    /**
     * Checked by the createDone handler: only the value "fromCreateGroup" opens the group detail
     * screen before this activity closes.
     */
    private String from = "";


    @Override
    public int getLayoutId() {
        return R.layout.activity_growup_web_view;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        // The right button acts only on case or programme detail pages. The centre click does
        // nothing.
        titleBar.setOnChildViewClick(new MytitleBar.OnChildViewClickListener() {
            @Override
            public void onCenterClick(@NotNull View v) {

            }

            @Override
            public void onLeftClick(@NotNull View v) {
                // When the page has history, goBackOrFinish steps back one entry and refreshes the
                // title bar. Otherwise the title-bar back arrow closes the activity.
                if (webView.canGoBack()) {
                    goBackOrFinish();
                } else {
                    finish();
                }
            }

            @Override
            public void onRightClick(@NotNull View v) {
                // The two url checks run in this order, and each one also shows or hides the right
                // button. The toggle sends the opposite of the stored state: with caseCollect null
                // or "0" it requests "1", and with "1" it requests "0".
                if (checkCaseUrl(webView.getUrl())) {
                            if ("1".equals(caseCollect)) {
                                collectCase("0");
                            } else {
                                collectCase("1");
                            }

                } else if (checkProgrammeUrl(webView.getUrl())) {
                    if ("1".equals(programmeCollect)) {
                        collectProgramme("0");
                    } else {
                        collectProgramme("1");
                    }
                }
            }
        });
        // The long-press listener reads the WebView hit test. It returns false, so the press is
        // not consumed, only when there is no result or the type is unknown.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                if (null == result) {
                    return false;
                }
                int type = result.getType();
                if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
                    return false;
                }
                // Only image hits start a save. Any other known hit type still returns true below,
                // so the long press is consumed without action.
                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    //长按时获得的图片下载url
                    String url = result.getExtra();
                    saveImage(url);
                }
                return true;
            }
        });
        caseListView.setOnClickListener(this);
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.my_title_bar);
        progressBar = findViewById(R.id.myProgressBar);
        webView = findViewById(R.id.webView);
        saveImageView = findViewById(R.id.iv_save_img);
        imageLayout = findViewById(R.id.rl_img);
        statusBarView = findViewById(R.id.v_status_bar);
        caseListView = findViewById(R.id.tv_my_case_list);
        ScreenUtils helper = ScreenUtils.INSTANCE;
        // The spacer view takes the system status bar height, so the title bar sits below the
        // status bar.
        statusBarView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                helper.getStatusBarHeight(this)));//状态栏

        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleText(title);
        }

        // Wraps the WebView in a multi-state container that stays in the loading state.
        // onProgressChanged switches it to the success state once progress reaches 100.
        multiStateContainer = MultiStatePage.bindMultiState(webView);
        multiStateContainer.show(new LoadingState());
        // The bridge client must be installed for the registered handlers below to receive calls
        // from the page. The chrome client supplies the title, progress, JS dialog and file
        // chooser hooks.
        webView.setWebViewClient(new CustomWebViewClient(webView));
        webView.setWebChromeClient(new CustomWebChromeClient());

        //webview设置
        WebSettings webSettings = webView.getSettings();
        // JavaScript has to be on for the bridge and the page scripts to run. DOM storage lets the
        // page keep its local storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);//开启本地DOM存储

        //允许显示网络图片，否则无法显示图片
        webView.getSettings().setBlockNetworkImage(false);
        //支持http与https混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http resources. Before Lollipop this
            // setting is not available, so the call is skipped.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        helper.addKeyboardListener(this, new ScreenUtils.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean isShow, int keyboardHeight) {
                // The bottom margin is the keyboard height while it shows and is removed when it
                // hides.
                if (isShow) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.bottomMargin = keyboardHeight;
                    webView.setLayoutParams(lp);
                } else {
                    webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        });

        // Expects data such as {"title":"…"}. Invalid JSON or a missing key is swallowed, and the
        // title stays unchanged.
        webView.registerHandler("setUpTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String title = object.getString("title");
                    titleBar.setTitleText(title);
                }catch (Exception e){

                }
            }
        });

        // Expects {"isCaseCollect":…, "id":…}. The current url decides whether the values go into
        // the case fields or the programme fields; on any other page they are stored in neither,
        // yet the icon is still updated. Each url check also sets the right button's visibility.
        webView.registerHandler("isCaseCollect", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String collect = object.getString("isCaseCollect");
                    int id = object.getInt("id");
                    if (checkCaseUrl(webView.getUrl())) {
                        caseCollect = collect;
                        caseId = id;
                    } else if (checkProgrammeUrl(webView.getUrl())) {
                        programmeCollect = collect;
                        programmeId = id;
                    }
                    if ("1".equals(collect)) {
                        titleBar.setRightImgSrc(R.mipmap.ic_collection);
                    } else {
                        titleBar.setRightImgSrc(R.mipmap.ic_no_collection);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
        // Only when launched with from "fromCreateGroup" and the data carries a groupId does it
        // open the group detail screen. The activity finishes in every case, even when parsing
        // fails.
        webView.registerHandler("createDone",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if ("fromCreateGroup".equals(from)){
                    try{
                        JSONObject object = new JSONObject(data);
                        if (object.has("groupId")) {
                            int groupId = object.getInt("groupId");
                            GroupDetailActivity.Companion.start(GrowUpH5Activity.this,groupId);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                finish();
            }
        });

        // Every handler is registered before this call, so all of them are in place before the
        // page starts loading.
        webView.loadUrl(url);
    }

    /**
     * Entry point for opening a page. The three extras written here are the ones onCreate reads
     * back before super.onCreate.
     */
    public static void launch(Context context, String url, String title, String from) {
        Intent intent = new Intent(context, GrowUpH5Activity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    private void goBackToUrl(String url) {
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        int size = backForwardList.getSize() - 1;
        int index = 0;
        int currentIndex = 0;
        for (int i = size; i >= 0; i--) {
            if (backForwardList.getItemAtIndex(i).getUrl().contains(url)) {
                index = i;
                break;
            } else if (backForwardList.getItemAtIndex(i).getUrl().contains(webView.getUrl())) {
                currentIndex = i;
            }
        }
        webView.goBackOrForward(index - currentIndex);
    }

    //从历史记录末尾数到包含该url的页面的步数，找不到时为0
    private int getStepsBackToUrl(String url) {
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        int steps = 0;
        for (int i = backForwardList.getSize() - 1; i >= 0; i--) {
            if (backForwardList.getItemAtIndex(i).getUrl().contains(url)) {
                return steps;
            }
            steps++;
        }
        return 0;
    }

    /**
     * Sends the requested state ("1" to collect, "0" to remove) for the stored caseId. The field
     * and the icon change only in onSuccess, after a result check passes. Errors are ignored, so
     * the state stays as it was.
     */
    private void collectCase(String collect) {
        ApiManager.INSTANCE.collectCase(this, caseId, collect, new ResponseCallback() {
            @Override
            public void onStart(int requestID, @NotNull Map<?, ?> map) {

            }

            @Override
            public void onSuccess(int requestID, @NotNull String response, @NotNull Map<?, ?> map) {
                try {
                    RequestResultBean resultBean = JsonUtils.gsonToResultBean(response, String.class);
                    // A failed result check only shows the server message and keeps the state.
                    if (!ResultChecker.INSTANCE.checkResult(GrowUpH5Activity.this, resultBean.getRt())) {
                        showCaseMessage(GrowUpH5Activity.this, resultBean.getDesc());
                        return;
                    }
                    if (map != null) {
                        // The new state comes from the "collect" entry of the map passed back to
                        // the callback, not from the argument of collectCase. A missing entry
                        // gives null, which shows the uncollected icon and toast.
                        caseCollect = (String) map.get("collect");
                        String newCollect = (String) map.get("collect");
                        if ("1".equals(newCollect)) {
                            titleBar.setRightImgSrc(R.mipmap.ic_collection);
                            showCaseCollectedToast(GrowUpH5Activity.this, "收藏成功");
                        } else {
                            titleBar.setRightImgSrc(R.mipmap.ic_no_collection);
                            showCaseUncollectedToast(GrowUpH5Activity.this, "取消收藏成功");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(int requestID, int errorCode, @NotNull String message, @NotNull Map<?, ?> map) {

            }

            @Override
            public void onFinish(int requestID, @NotNull Map<?, ?> map) {

            }
        });
    }

    /**
     * Same as collectCase but for the programme pages: it uses programmeId and writes
     * programmeCollect.
     */
    private void collectProgramme(String collect) {
        ApiManager.INSTANCE.collectProgramme(this, programmeId, collect, new ResponseCallback() {
            @Override
            public void onStart(int requestID, @NotNull Map<?, ?> map) {

            }

            @Override
            public void onSuccess(int requestID, @NotNull String response, @NotNull Map<?, ?> map) {
                try {
                    RequestResultBean resultBean = JsonUtils.gsonToResultBean(response, String.class);
                    if (!ResultChecker.INSTANCE.checkResult(GrowUpH5Activity.this, resultBean.getRt())) {
                        showProgrammeMessage(GrowUpH5Activity.this, resultBean.getDesc());
                        return;
                    }
                    if (map != null) {
                        // Same flow as collectCase: the state and icon come from the echoed
                        // "collect" value.
                        programmeCollect = (String) map.get("collect");
                        String newCollect = (String) map.get("collect");
                        if ("1".equals(newCollect)) {
                            titleBar.setRightImgSrc(R.mipmap.ic_collection);
                            showProgrammeCollectedToast(GrowUpH5Activity.this, "收藏成功");
                        } else {
                            titleBar.setRightImgSrc(R.mipmap.ic_no_collection);
                            showProgrammeUncollectedToast(GrowUpH5Activity.this, "取消收藏成功");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int requestID, int errorCode, @NotNull String message, @NotNull Map<?, ?> map) {

            }

            @Override
            public void onFinish(int requestID, @NotNull Map<?, ?> map) {

            }
        });
    }

    /**
     * Inner class, so it reaches the activity's fields and methods, such as updateTitleBar,
     * multiStateContainer and the chooser dialog.
     */
    public class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each new page title triggers a refresh, so the case/programme button and the
            // case-list link follow navigation inside the WebView.
            updateTitleBar();
        }

        @Override
        public boolean onJsAlert(WebView view, String url,
                                 String message, JsResult result) {
            // Returning true replaces the WebView's own alert with a native dialog.
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setTitle("提示信息").setMessage(message).setPositiveButton("确定", null);
            // Consumes every key, back included, so the key does not close the dialog.
            b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    Log.v("onJsAlert", "keyCode==" + keyCode + "event="
                            + event);
                    return true;
                }
            });
            b.setCancelable(false);
            b.create().show();
            // Confirmed right after show, so the page script continues while the dialog is still
            // on screen.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url,
                                   String message, final JsResult result) {

            // The page's confirm() result comes from the button tapped: the positive button
            // confirms, while the neutral button or a cancel of the dialog cancels.
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setTitle("提示信息").setMessage(message)
                    .setPositiveButton("确定", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNeutralButton("取消", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            b.setOnCancelListener(new AlertDialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            // Like the alert dialog, this listener consumes every key, back included.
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

            // A single-line field prefilled with defaultValue. The positive button returns its
            // current text to the page.
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setTitle("提示信息").setMessage(message);
            final EditText input = new EditText(view.getContext());
            input.setSingleLine();
            input.setText(defaultValue);
            b.setView(input)
                    .setPositiveButton("确定", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm(input.getText().toString());
                        }
                    }).setNeutralButton("取消", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            // Dismissing the dialog without a button cancels the result, as in onJsConfirm.
            b.setOnCancelListener(new AlertDialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    Log.v("onJsPrompt", "keyCode==" + keyCode + "event="
                            + event);
                    return true;
                }
            });
            b.create().show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The loading overlay is replaced only at exactly 100. Progress that stops below that
            // keeps the loading state on screen.
            if (newProgress == 100) {
                multiStateContainer.show(new SuccessState());
            }
            super.onProgressChanged(view, newProgress);
        }

        //选择文件
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView this class takes charge of the chooser. The dialog
            // is shown before the callback is stored, but the buttons can only be tapped after
            // this method has returned on the UI thread, so the field is set by then.
            showImageChooserDialog();
            uploadCallback = filePathCallback;
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            showImageChooserDialog();
            uploadCallback = valueCallback;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            showImageChooserDialog();
            uploadCallback = valueCallback;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            showImageChooserDialog();
            uploadCallback = valueCallback;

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
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

    }

    /**
     * Extends the bridge client, so every URL not handled here goes to super, which keeps the
     * bridge messages working.
     */
    public class CustomWebViewClient extends BridgeWebViewClient {

        public CustomWebViewClient(BridgeWebView bridgeWebView) {
            super(bridgeWebView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Payment schemes cannot load inside the WebView and are handed to an external app.
            // A missing handler app is swallowed and the URL is still treated as handled.
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
            // WeChat pay links must begin with their scheme, while Alipay links only have to
            // contain theirs anywhere in the URL.
            if (url.contains("alipays://platformapi")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Besides returning the match, it shows or hides the title bar's right button. The last check
     * that runs therefore decides whether the button is visible.
     */
    private boolean checkCaseUrl(String url) {

        if (url.contains("study/case?")) {
            titleBar.setRightVisible(true);
            return true;
        } else {
            titleBar.setRightVisible(false);
            return false;
        }
    }

    /**
     * Needs the leading slash, unlike the case check. A url containing "study/case?" without a
     * slash in front still matches the case check.
     */
    private boolean checkProgrammeUrl(String url) {
        if (url.contains("/study/programmeDetail?")) {
            titleBar.setRightVisible(true);
            return true;
        } else {
            titleBar.setRightVisible(false);
            return false;
        }
    }

    /**
     * Pure check with no side effect on the title bar.
     */
    private boolean checkCaseListUrl(String url) {
        if (url.contains("/study/caselist?")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on every received title and after each back step. It sets the right button, the
     * case-list link and the title text from the current history entry.
     */
    private void updateTitleBar() {
        DebugLog.INSTANCE.logError(webView.getUrl());
        // When the case check fails it hides the right button, and the programme check then shows
        // it again only on programme pages.
        if (checkCaseUrl(webView.getUrl())) {
            caseListView.setVisibility(View.GONE);
        } else if (checkProgrammeUrl(webView.getUrl())) {
            caseListView.setVisibility(View.GONE);
        } else {
            // This uses the launch url field, not the current page url. Once the activity was
            // opened on the case list, the link shows on every page that is neither a case nor a
            // programme.
            if (checkCaseListUrl(url)) {
                caseListView.setVisibility(View.VISIBLE);
            } else {
                caseListView.setVisibility(View.GONE);
            }
        }
        WebHistoryItem historyItem = webView.copyBackForwardList().getCurrentItem();
        if (historyItem != null) {
            // Titles longer than 15 characters are cut to 13 plus "...", for example 20 characters
            // gives 16. A null title leaves the bar unchanged.
            if (historyItem.getTitle() != null && historyItem.getTitle().length() > 15) {
                titleBar.setTitleText(historyItem.getTitle().substring(0, 13) + "...");
            } else if (historyItem.getTitle() != null) {
                titleBar.setTitleText(historyItem.getTitle().trim());
            }
        }
    }

    /**
     * 处理返回键的事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back inside the page history is consumed here. With no history the activity finishes,
        // and the event still goes on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                goBackOrFinish();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks canGoBack again, so it is safe to call from places that have not checked first. The
     * title refresh runs right after goBack, before the previous page has reloaded.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
            updateTitleBar();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A null intent leaves url "" and from "". Missing extras set the fields to null instead.
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra(EXTRA_URL);
            title = intent.getStringExtra(EXTRA_TITLE);
            from = intent.getStringExtra("from");
        }
        // The extras are read before super.onCreate because the base class calls initView, which
        // uses url and title.
        super.onCreate(savedInstanceState);
        SoftKeyboardFixer.assistActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the base class has finished its own teardown.
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming the WebView along with the activity stops and restarts its
        // processing while the screen is hidden.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Glide downloads the long-pressed image as a bitmap. The dialog appears only when that load
     * succeeds, so a failed load ends silently.
     */
    private void saveImage(final String url) {
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The bitmap is placed in the hidden image layout, because the save step
                        // captures that layout rather than the bitmap itself.
                        saveImageView.setImageBitmap(resource);
                        final MessageDialog dialog = new MessageDialog(GrowUpH5Activity.this);
                        MessageDialog.ButtonListener buttonListener = new MessageDialog.ButtonListener() {
                            @Override
                            public void onPositive() {
                                dialog.dismiss();
                                PermissionRequest permissionRequest = new PermissionRequest();
                                permissionRequest.request(GrowUpH5Activity.this,
                                        "存储空间",
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE).setCallback(new PermissionRequest.PermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> granted) {
                                        // The captured view, not the original download, goes to
                                        // the gallery. A null capture skips the save, and a denied
                                        // permission does nothing.
                                        Bitmap bitmap = ViewCapture.INSTANCE.captureView(imageLayout);
                                        if (bitmap != null) {
                                            MediaSaver saver = new MediaSaver();
                                            saver.saveImageToCamera(GrowUpH5Activity.this, bitmap);
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> fail) {

                                    }
                                });

                            }

                            @Override
                            public void onNegative() {
                                dialog.dismiss();
                            }
                        };
                        dialog.setTitle("保存图片到相册？").setMessage("").setListener(buttonListener).show();
                    }
                });

    }

    /**
     * Built lazily once and reused. Later calls only show it again, so its listeners and layout
     * settings are applied a single time.
     */
    private void showImageChooserDialog() {

        if (cameraDialog != null) {
            cameraDialog.show();
        } else {
            cameraDialog = new Dialog(this, R.style.my_action_sheet_dialog);
            View root = LayoutInflater.from(this).inflate(R.layout.layout_camera_control, null);
            choosePhotoButton = root.findViewById(R.id.choosePhoto);
            takePhotoButton = root.findViewById(R.id.btn_takePhoto);
            cancelButton = root.findViewById(R.id.btn_cancel);
            choosePhotoButton.setOnClickListener(this);
            takePhotoButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            Window w = cameraDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            w.getDecorView().setPadding(0, 0, 0, 0);
            lp.x = 0;
            lp.y = -1000;
            lp.gravity = Gravity.BOTTOM;
            lp.alpha = 0.9f;
            lp.width = ScreenUtils.INSTANCE.getScreenWidth(this);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);
            cameraDialog.onWindowAttributesChanged(lp);
            // Outside touches cannot dismiss the sheet, so the user must pick an option, Cancel or
            // go back. This way the pending upload callback gets resolved.
            cameraDialog.setCanceledOnTouchOutside(false);
            // Any cancel, such as the back key, delivers null to the pending upload callback
            // through cancelFileChooser.
            cameraDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelFileChooser();
                }
            });
            cameraDialog.setContentView(root);
            cameraDialog.show();
        }
    }

    /**
     * Sends null to the pending callback, so the page learns that no file was chosen, then clears
     * it so it is not answered twice.
     */
    private void cancelFileChooser() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
    }

    /**
     * Saves the photo under Pictures/psy in public storage and creates the directory on first use.
     * The camera app is told to write the full-size image straight to that file.
     */
    private void takePhoto() {
        File cameraImageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "psy");
        if (!cameraImageDir.exists()) {
            cameraImageDir.mkdirs();
        }
        // The name is IvMG_ followed by the current time in milliseconds and .jpg, so photos taken
        // at different milliseconds get different names.
        cameraImageFile = new File(cameraImageDir + File.separator + "IvMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri imageUri = FileProvider.getUriForFile(GrowUpH5Activity.this, "com.fenvavex.psychologist.provider", cameraImageFile);
            grantUriPermission(getPackageName(), imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
        }
        // onActivityResult matches REQUEST_CAMERA to pass the outcome to onCameraResult.
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    /**
     * 打开相册
     */
    private void pickImage() {
        // The gallery result returns with REQUEST_PICK and carries the chosen image's content URI.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes fall through, and any pending upload callback stays unanswered.
        switch (requestCode) {
            case REQUEST_CAMERA:
                onCameraResult(resultCode);
                break;
            case REQUEST_PICK:
                onPickResult(resultCode, data);
                break;
        }
    }

    /**
     * Returns early when no chooser is pending, for example after it has already been answered.
     */
    private void onPickResult(int resultCode, Intent data) {
        if (uploadCallback == null) return;

        Uri resultUri = null;
        // A cancelled pick or missing data leaves resultUri null, which is delivered to the page
        // as null.
        if (data != null && resultCode == RESULT_OK) {
            resultUri = data.getData();
        }
        if (resultUri != null) {
            String filePath = PathUtils.getPath(this, resultUri);
            resultUri = Uri.fromFile(new File(filePath));
            // From Lollipop (above API 20), the callback from onShowFileChooser takes a Uri array;
            // for example, on API 21 the page gets a one-item array. Older versions get the single
            // Uri expected by openFileChooser.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                Uri[] uris = new Uri[]{resultUri};
                uploadCallback.onReceiveValue(uris);
                uploadCallback = null;
            } else {
                uploadCallback.onReceiveValue(resultUri);
                uploadCallback = null;
            }
        } else {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
    }

    /**
     * Mirrors onPickResult, but the file comes from cameraImageFile instead of the returned
     * intent, because the camera writes to the output URI it was given.
     */
    private void onCameraResult(int resultCode) {
        if (uploadCallback == null) return;

        if (resultCode == RESULT_OK) {
            Uri uri = Uri.fromFile(cameraImageFile);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                Uri[] uris = new Uri[]{uri};
                uploadCallback.onReceiveValue(uris);
                uploadCallback = null;
            } else {
                uploadCallback.onReceiveValue(uri);
                uploadCallback = null;
            }


        } else {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the three sheet buttons and the case-list link.
        switch (v.getId()) {
            case R.id.choosePhoto:
                // Both photo options ask for storage permission first. The sheet is dismissed only
                // once permission is granted; after a denial it stays open with the callback still
                // pending.
                new PermissionRequest().request(GrowUpH5Activity.this, "存储空间", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setCallback(new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onGranted(List<String> granted) {
                                pickImage();
                                // dismiss does not fire the OnCancelListener, so the pending
                                // callback is left for onPickResult or onCameraResult to answer.
                                cameraDialog.dismiss();
                            }

                            @Override
                            public void onDenied(List<String> fail) {

                            }
                        });
                break;
            case R.id.btn_takePhoto:
                new PermissionRequest().request(GrowUpH5Activity.this, "存储空间", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setCallback(new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onGranted(List<String> granted) {
                                takePhoto();
                                cameraDialog.dismiss();
                            }

                            @Override
                            public void onDenied(List<String> fail) {

                            }
                        });
                break;
            case R.id.btn_cancel:
                // The callback is answered before dismissing, because a dismiss does not trigger
                // the cancel listener that would otherwise do it.
                cancelFileChooser();
                cameraDialog.dismiss();
                break;
            case R.id.tv_my_case_list:
                // Opens the user's uploaded cases through the shared web link helper.
                WebLinks.INSTANCE.openMyUploadedCases(this);
                break;
        }
    }

    /**
     * Static forwarders from here down give outside code access to private members of a given
     * instance. Each one forwards the call or reads or writes a single field.
     */
    public static void showCaseMessage(GrowUpH5Activity growUpH5Activity, String desc) {
        growUpH5Activity.showToast(desc);
    }

    public static void showCaseCollectedToast(GrowUpH5Activity growUpH5Activity, String desc) {
        growUpH5Activity.showToast(desc);
    }

    public static void showCaseUncollectedToast(GrowUpH5Activity growUpH5Activity, String desc) {
        growUpH5Activity.showToast(desc);
    }

    public static void showProgrammeMessage(GrowUpH5Activity growUpH5Activity, String desc) {
        growUpH5Activity.showToast(desc);
    }


    public static boolean checkCaseUrlOf(GrowUpH5Activity growUpH5Activity, String url) {
        return growUpH5Activity.checkCaseUrl(url);
    }

    public static void showProgrammeCollectedToast(GrowUpH5Activity growUpH5Activity, String desc) {
        growUpH5Activity.showToast(desc);
    }

    public static void showProgrammeUncollectedToast(GrowUpH5Activity growUpH5Activity, String desc) {
        growUpH5Activity.showToast(desc);
    }

    public static void updateTitleBarFromPage(GrowUpH5Activity growUpH5Activity) {
        growUpH5Activity.updateTitleBar();
    }

    public static MultiStateContainer getMultiStateContainer(GrowUpH5Activity growUpH5Activity) {
        return growUpH5Activity.multiStateContainer;
    }

    public static void showImageChooserDialogOf(GrowUpH5Activity growUpH5Activity) {
        growUpH5Activity.showImageChooserDialog();
    }

    public static ImageView getSaveImageView(GrowUpH5Activity growUpH5Activity) {
        return growUpH5Activity.saveImageView;
    }

    public static RelativeLayout getImageLayout(GrowUpH5Activity growUpH5Activity) {
        return growUpH5Activity.imageLayout;
    }

    public static String getCaseCollect(GrowUpH5Activity growUpH5Activity) {
        return growUpH5Activity.caseCollect;
    }

    /**
     * Returns the value passed in, which is now also stored in the field.
     */
    public static String setCaseCollect(GrowUpH5Activity growUpH5Activity, String caseCollect) {
        growUpH5Activity.caseCollect = caseCollect;
        return caseCollect;
    }

    public static int setCaseId(GrowUpH5Activity growUpH5Activity, int caseId) {
        growUpH5Activity.caseId = caseId;
        return caseId;
    }

    public static boolean checkProgrammeUrlOf(GrowUpH5Activity growUpH5Activity, String url) {
        return growUpH5Activity.checkProgrammeUrl(url);
    }

    public static String getProgrammeCollect(GrowUpH5Activity growUpH5Activity) {
        return growUpH5Activity.programmeCollect;
    }

    public static String setProgrammeCollect(GrowUpH5Activity growUpH5Activity, String programmeCollect) {
        // Returns the field after it has been written, so the caller gets the same value it passed
        // in.
        growUpH5Activity.programmeCollect = programmeCollect;
        return growUpH5Activity.programmeCollect;
    }

    public static int setProgrammeId(GrowUpH5Activity growUpH5Activity, int programmeId) {
        growUpH5Activity.programmeId = programmeId;
        return programmeId;
    }

    @Override
    public void onEventMessage(@NotNull EventMessage event) {

    }

    /**
     * Gives direct access to the bridge WebView, for example to register more handlers or load
     * another url.
     */
    public static BridgeWebView getWebView(GrowUpH5Activity growUpH5Activity) {
        return growUpH5Activity.webView;
    }

    public static MytitleBar getTitleBar(GrowUpH5Activity growUpH5Activity) {
        return growUpH5Activity.titleBar;
    }

    public static void collectCaseFromPage(GrowUpH5Activity growUpH5Activity, String collect) {
        growUpH5Activity.collectCase(collect);
    }

    public static void collectProgrammeFromPage(GrowUpH5Activity growUpH5Activity, String collect) {
        growUpH5Activity.collectProgramme(collect);
    }

    public static void saveImageFromPage(GrowUpH5Activity growUpH5Activity, String url) {
        growUpH5Activity.saveImage(url);
    }

    public static void takePhotoFromCamera(GrowUpH5Activity growUpH5Activity) {
        growUpH5Activity.takePhoto();
    }

    public static Dialog getCameraDialog(GrowUpH5Activity growUpH5Activity) {
        return growUpH5Activity.cameraDialog;
    }

    public static void choosePhotoFromAlbum(GrowUpH5Activity growUpH5Activity) {
        growUpH5Activity.pickImage();
    }

    public static String getFrom(GrowUpH5Activity growUpH5Activity) {
        return growUpH5Activity.from;
    }

    /**
     * Runs the same back logic as the title bar and the back key, so outside callers also refresh
     * the title bar.
     */
    public static void goBackOrFinishOf(GrowUpH5Activity growUpH5Activity) {
        growUpH5Activity.goBackOrFinish();
    }
}
