// Stand-in for JsBridge (cn.com.jsbridge, not served): puts the page side of the bridge
// (window.WebViewJavascriptBridge.callHandler(name, data, callback)) into every loaded page.
package cn.com.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    public BridgeWebViewClient(BridgeWebView webView) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.evaluateJavascript(BridgeWebView.PAGE_SCRIPT, null);
    }
}
