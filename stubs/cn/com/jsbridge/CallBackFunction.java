// Stand-in for JsBridge (cn.com.jsbridge, not served): answers the page's call of a handler.
package cn.com.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
