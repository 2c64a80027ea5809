package app.growup.presenter

import android.content.Context
import app.common.util.DebugLog
import app.growup.contract.SuperviseContract
import app.http.ResponseCallback
import app.http.ResponseListener
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.fenvavex.psychologist.growup.bean.SupvVoiceRoomInfoDataBean
import com.fenvavex.psychologist.network.gson.JsonUtils

/**
 * 说明 : the presenter of livingRoom, including the disposition
 * and getting the voiceRoom's  information contract.
 */
class VoiceRoomPresenter constructor(mContext: Context, mView: SuperviseContract.SuperviseView)
    : SuperviseContract.SuperviseCallback, ResponseListener {

    var mContext:  Context = mContext

    /**
     * The callback object reads both fields when a reply arrives rather than capturing them, so
     * assigning a new mView sends replies still in flight to the new view.
     */
    var mView:  SuperviseContract.SuperviseView = mView

    /**
     *@param intoGroup 加入或离开
     */
    override fun requestIntoGroup(supvId: Int, intoGroup: Int) {
        // Answered through callback. On success the view receives the into_group value read from
        // the callback's map, not from the response data.
        ApiManager
                .requestIntoGroup(mContext, supvId, intoGroup, callback)
    }

    /**
     *设置疏导状态
     */
    override fun requestSupvingStatus(supvId: Int, supvingStatus: Int) {
        // On success the view receives supving_status from the callback's map.
        ApiManager
                .requestSupvingStatus(mContext, supvId, supvingStatus,callback)
    }



    override fun remindOnline(supvId: Int, consId: Int) {
        // This request uses the presenter itself as listener, so its result is handled by
        // onSuccess and not by the map-based callback.
        ApiManager.remindOnline(mContext, supvId, consId,this@VoiceRoomPresenter)
    }

    /**
     * 获取语音房间的信息
     */
    override fun loadRoomInfo(supvId: Int, todo: String) {
        ApiManager
                .requestSupvVoiceRoomInfo(mContext, supvId, todo, callback)
    }


    /**
     * The reply goes to onSuccess, where any id other than the refresh-room or hide-loading id is
     * dropped without a view update.
     */
    override fun endSupervise(supvId: Int) {
        ApiManager
                .endSupervision(mContext, supvId, this)
    }


    override fun start() {

    }

    /**
     * Only message is shown; requestID and errorCode are ignored.
     */
    override fun onError(requestID: Int, errorCode: Int, message: String) {
        mView.showMessage(message)
    }

    override fun onSuccess(requestID: Int, s: String) {
        when (requestID) {
            // A malformed body, or a missing rt or desc, ends in a catch that tells the view the
            // request failed.
            ApiManager.getRefreshRoomId() -> {
                try {
                    val bean = JsonUtils.gsonToResultBean(s, String::class.java)
                    if (!ResultChecker.checkResult(mContext, bean.rt!!)) {
                        mView.showMessage(bean.desc!!); return
                    }
                    mView.refreshRoom()
                } catch (e: Exception) {
                    mView.showMessage("请求出错，请重试...")
                }
            }
            ApiManager.getHideLoadingId() -> {
                try {
                    val bean = JsonUtils.gsonToResultBean(s, String::class.java)
                    if (!ResultChecker.checkResult(mContext, bean.rt!!)) {
                        mView.showMessage(bean.desc!!)
                        return
                    }
                    mView.hideLoading()
                } catch (e: Exception) {
                    mView.showMessage("请求出错，请重试...")
                }
            }
            else -> {
            }
        }

    }

    fun onRequestCancel(requestID: Int) {

    }

    override fun onFinish(requestID: Int) {

    }


    /**
     * Initialized during construction after mContext and mView, so it exists before any request
     * method can pass it.
     */
    private val callback = object : ResponseCallback {
        override fun onSuccess(type: Int, s: String, map: Map<*, *>) {
            DebugLog.logError(s)
            // Every body is logged first. A type with no matching branch falls through this when,
            // which has no else, and is ignored.
            when (type) {
                ApiManager.getSupvVoiceRoomInfoId() -> {
                    try {
                        val bean = JsonUtils.gsonToResultBean(
                                s, SupvVoiceRoomInfoDataBean::class.java)
                        if (!ResultChecker.checkResult(mContext, bean.rt!!)) {
                            mView.showMessage(bean.desc!!); return
                        }
                        val todo = map["todo"]
                        todo?.let {
                            mView.showSupvRoomInfo(
                                    bean.data, todo as String)
                        }
                        if (todo == null) {
                            mView.showSupvRoomInfo(bean.data, "")
                        }
                    } catch (e: Exception) {
                        mView.showMessage("请求出错，请重试...")
                    }
                }
                ApiManager.getIntoGroupId() -> {
                    try {
                        val bean = JsonUtils.gsonToResultBean(s, String::class.java)
                        if (!ResultChecker.checkResult(mContext, bean.rt!!)) {
                            mView.showMessage(bean.desc!!)
                            return
                        }
                        // A missing or non-Int into_group throws here. The exception is only
                        // printed, so the view is neither updated nor told.
                        val intoGroup = map["into_group"] as Int
                        mView.setIntoGroup(intoGroup)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                ApiManager.getSupvingStatusId() -> {
                    try {
                        val bean = JsonUtils.gsonToResultBean(s, String::class.java)
                        if (!ResultChecker.checkResult(mContext, bean.rt!!)) {
                            mView.showMessage(bean.desc!!)
                            return
                        }
                        // A missing or non-Int supving_status throws the same way and leaves the
                        // view unchanged and silent.
                        val status = map["supving_status"] as Int
                        mView.setSupvingStatus(status)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        override fun onFinish(type: Int, map: Map<*, *>) {

        }

        // Failures from map-based requests reach the view in the same way as onError. The
        // type and map are not used.
        override fun onError(type: Int, errorCode: Int, message: String, map: Map<*, *>) {
            mView.showMessage(message)
        }

        fun onCallbackCancel(type: Int, map: Map<*, *>) {

        }
    }
}
