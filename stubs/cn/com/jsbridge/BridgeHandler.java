// Stand-in for JsBridge (cn.com.jsbridge, not served): a native handler the page calls by name.
package cn.com.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
