package app.share;

/**
 * 分享结果回调接口
 */
public interface ShareCallback {

    /**
     * 分享成功回调
     * @param type
     * @param mode
     */
    default void onShareSuccess(@ShareManager.ShareChannel int type, @ShareManager.ShareMode int mode) {
    }

    /**
     * 分享出错结果回调
     * @param type
     * @param mode
     */
    void onShareError(@ShareManager.ShareChannel int type, @ShareManager.ShareMode int mode, String errorMsg);


    /**
     * 取消分享回调
     * @param type
     * @param mode
     */
    void onShareCancelled(@ShareManager.ShareChannel int type, @ShareManager.ShareMode int mode);


    /**
     * 分享失败结果回调
     * @param type
     * @param mode
     */
    void onShareFailed(@ShareManager.ShareChannel int type, @ShareManager.ShareMode int mode, String failedMsg);
}
