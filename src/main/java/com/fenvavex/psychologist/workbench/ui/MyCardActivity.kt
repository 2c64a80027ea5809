/*
 * Shows the user's name card. Setup requests the card info, and the matching response is parsed,
 * checked and bound into the avatar, the name, qualification and message texts, the QR image and a
 * two-column grid of expertise areas. The bound bean is kept so the share button can use its name
 * and message. The save button asks for storage permissions, captures the scrollable content as a
 * bitmap with the two action buttons hidden, and passes it to MediaSaver. Request errors and share
 * failures are shown as toasts.
 */
package com.fenvavex.psychologist.workbench.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.http.ResponseListener
import app.transform.ImageLoader
import app.core.common.util.ViewCapture
import app.common.util.ToastUtils
import app.multistate.fragment.BaseStateActivity
import com.fenvavex.psychologist.event.EventMessage
import app.init.MediaSaver
import app.core.main.helper.PermissionRequest
import app.share.ShareCallback
import app.share.ShareDialog
import app.share.ShareManager
import app.h5.links.AppConfig
import app.h5.links.WebLinks
import app.ui.multistate.GridSpacingItemDecoration
import app.core.main.workbench.adapter.ExpertiseAreasListAdapter
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.makeramen.roundedimageview.RoundedImageView
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.network.gson.JsonUtils
import com.fenvavex.psychologist.views.MytitleBar
import com.fenvavex.psychologist.workbench.bean.MyCarInfoDataBean

/**
 * The activity is its own response listener for the card request and its own click listener for
 * the share and save buttons.
 */
class MyCardActivity : BaseStateActivity(), ResponseListener,
    View.OnClickListener {

    companion object {
        /**
         * Starts the screen with no extras, because the activity fetches its card data itself.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MyCardActivity::class.java))
        }
    }

    private var expertiseAreasListAdapter: ExpertiseAreasListAdapter? = null
    /**
     * Stays null until a non-null card is bound, so sharing before then passes null title and
     * text.
     */
    private var myCarInfoData: MyCarInfoDataBean? = null

    /**
     * The adapter keeps a reference to this same list, so refills change it in place with clear
     * and addAll instead of assigning a new list.
     */
    private val expertiseAreas = mutableListOf<String>()

    private fun requestCardInfo() {
        // Passes this activity as both context and listener, so results come back through
        // onSuccess and onError.
        ApiManager.getCardInfo(this, this)
    }

    /**
     * A null bean changes nothing, so any values bound earlier stay on screen.
     */
    private fun bindCardInfo(data: MyCarInfoDataBean?) {
        data?.let {
            myCarInfoData = data
            val consHeader = data.cons_header
            val ivHead = findViewById<RoundedImageView>(R.id.iv_head)
            val defaultDrawable = R.mipmap.ic_launcher
            // The launcher icon serves as both the placeholder and the fallback image for the
            // avatar.
            ImageLoader.loadImage(this, consHeader, defaultDrawable, defaultDrawable, ivHead)
            findViewById<TextView>(R.id.tv_cons_name).text = data.cons_name
            findViewById<TextView>(R.id.tv_cons_qua).text = data.cons_qua
            findViewById<TextView>(R.id.tv_cons_message).text = data.cons_message

            val wechatQr = data.wechat_qr
            val ivQrCode = findViewById<ImageView>(R.id.iv_qr_code)
            ImageLoader.loadImage(this, wechatQr, ivQrCode)

            val consField = data.cons_field
            // When cons_field is null, the previous expertise list is left unchanged.
            consField?.let {
                expertiseAreas.clear()
                expertiseAreas.addAll(it)
                // The safe call skips the refresh if the adapter has not been built yet, but the
                // shared list is already filled, so an adapter attached later still shows it.
                expertiseAreasListAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initData() {
        requestCardInfo()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        findViewById<MytitleBar>(R.id.title_bar).setOnChildViewClick(object : MytitleBar.OnChildViewClickListener{
            override fun onLeftClick(v: View) {
                finish()
            }

            override fun onCenterClick(v: View) {
            }

            override fun onRightClick(v: View) {
                WebLinks.openNameCardExplain(this@MyCardActivity)
            }

        })

    }

    override fun initView() {
        // The span count of 2 here matches the first argument of the spacing decoration below.
        findViewById<RecyclerView>(R.id.rv_expertise_areas).layoutManager =
            GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rv_expertise_areas).addItemDecoration(
            GridSpacingItemDecoration(2,
                resources.getDimensionPixelOffset(R.dimen.qb_px_20), false)
        )

        // Built over the expertiseAreas list itself, so bindCardInfo only has to change that list
        // and notify.
        expertiseAreasListAdapter = ExpertiseAreasListAdapter(
            R.layout.item_expertise_areas_list,
            expertiseAreas
        )
        findViewById<RecyclerView>(R.id.rv_expertise_areas).adapter = expertiseAreasListAdapter
    }

    override fun onStart(requestId: Int) {

    }

    override fun onSuccess(requestId: Int, response: String) {
        // Responses for any other request id are ignored here.
        if (ApiManager.getCardInfoRequestId() == requestId) {
            try {
                val resultBean = JsonUtils.gsonToResultBean(
                    response,
                    MyCarInfoDataBean::class.java
                )
                // A missing rt or desc throws inside the try, and the catch only prints the trace,
                // so nothing is bound or shown.
                if (ResultChecker.checkResult(this, resultBean.rt!!)) {
                    val data = resultBean.data
                    bindCardInfo(data)
                } else {
                    showToast(resultBean.desc!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    override fun onFinish(requestId: Int) {

    }

    /**
     * Shows the message for every request id, unlike onSuccess, which checks the id.
     */
    override fun onError(requestId: Int, errorCode: Int, message: String) {
        showToast(message)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_card
    }

    override fun onEventMessage(eventMessage: EventMessage) {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_share -> {
                // Uses whatever card has been loaded so far, with the fixed AppConfig.copyUrl as
                // the copy text; only share failures are reported, while cancel and error are
                // ignored.
                ShareManager.getDefault().newParams(this)
                    .setMode(ShareManager.MODE_DEFAULT)
                    .setTitle(myCarInfoData?.cons_name)
                    .setText(myCarInfoData?.cons_message)
                    .setCopyText(AppConfig.copyUrl)
                    .setDialog(ShareDialog(this))
                    .setListener(object : ShareCallback {
                        override fun onShareFailed(type: Int, mode: Int, failedMessage: String) {
                            showToast(failedMessage)
                        }

                        override fun onShareCancelled(type: Int, mode: Int) {

                        }

                        override fun onShareError(type: Int, mode: Int, msg: String) {

                        }

                    })
                    .share()
            }
            R.id.tv_save -> {
                saveCardImage()
            }
            else -> {

            }
        }

    }

    fun saveCardImage() {
        // Asks for both read and write external storage; the capture runs only in onGranted.
        PermissionRequest().request(
            this, "存储空间",
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .setCallback(object : PermissionRequest.PermissionCallback {
                override fun onGranted(permissionList: List<String>) {
                    // Hide the buttons so they are not part of the captured image
                    findViewById<TextView>(R.id.tv_share).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_save).visibility = View.GONE
                    val bitmap = ViewCapture.captureView(
                        findViewById<NestedScrollView>(R.id.nsv_content)
                    )
                    // The buttons are shown again whether or not a bitmap came back; only a bitmap
                    // is saved.
                    findViewById<TextView>(R.id.tv_share).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_save).visibility = View.VISIBLE
                    if (bitmap != null) {
                        // Saved only when the capture produced a bitmap; otherwise nothing happens
                        // and no message is shown.
                        MediaSaver().saveImageToCamera(this@MyCardActivity, bitmap)
                    }
                }

                override fun onDenied(permissionList: List<String>) {
                    // Denial shows a toast, and the buttons stay visible because they were never
                    // hidden.
                    ToastUtils.showToast(this@MyCardActivity, "请求权限失败")
                }
            })
    }
}
