package app.consulting.presenter

import android.content.Context

import com.fenvavex.psychologist.network.gson.JsonUtils
import com.fenvavex.psychologist.workbench.bean.ConsToolAsseDataBean
import com.fenvavex.psychologist.workbench.bean.ConsutingSubListDataBean

import app.http.ResponseListener
import app.consulting.view.ConsultingView
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker

class ConsultingPresenter(var mContext: Context, var mView: ConsultingView.View) : ConsultingView.Presenter, ResponseListener {


    override fun start() {
    }


    override fun loadSubList(subStatus: Int, startPage: Int, pageLength: Int) {
        ApiManager.requestSubList(mContext, subStatus, startPage, pageLength, this)
    }

    override fun loadToolList() {
        ApiManager.requestToolList(mContext, this)
    }

    /**
     * Routed by request id; responses matching neither id are ignored.
     */
    override fun onSuccess(requestId: Int, resultString: String) {
        try {
            if(requestId == ApiManager.toolListRequestId()){
                val resultBean = JsonUtils.gsonToResultBean(resultString, ConsToolAsseDataBean::class.java)
                // A non-passing rt shows desc and stops, so the view gets no data; a null rt or
                // desc throws into the catch below, which tells the view the request failed.
                if(!ResultChecker.checkResult(mContext, resultBean.rt!!)){
                    mView.showMessage(resultBean.desc!!)
                    return
                }

                // The data may be null, so showToolInfo may receive null.
                val dataBean = resultBean.data
                mView.showToolInfo(dataBean?.tool_info)

            }else if(requestId == ApiManager.subListRequestId()){

                val resultBean = JsonUtils.gsonToResultBean(resultString, ConsutingSubListDataBean::class.java)
                if(!ResultChecker.checkResult(mContext, resultBean.rt!!)){

                    mView.showMessage(resultBean.desc!!)
                    return
                }

                val dataBean = resultBean.data
                mView.showSubList(dataBean)

            }
        }catch (e: Exception){
            mView.showMessage("请求出错，请重试...")
        }

    }

    /**
     * Transport errors go straight to the view as text.
     */
    override fun onError(requestId: Int, errorCode: Int, errorMsg: String) {
        mView.showMessage(errorMsg)
    }

    override fun onStart(requestId: Int) {}

    override fun onFinish(requestId: Int) {}
}
