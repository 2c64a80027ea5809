/*
 * Runs a feedback form screen in two variants chosen by a "type" extra: "1" for general feedback
 * and "2" for information-security complaints. The two variants differ in title, hint text and
 * which tip views are shown. Up to three compressed images can be attached. They come from the
 * gallery or the camera, pass through Luban compression in onActivityResult, and are kept in
 * feedbackImgList, which backs a three-column grid. The list ends with an "add" placeholder item
 * while fewer than three images are attached. Submitting checks both text fields, then hands type,
 * contact, content and the whole list to ApiManager.submitFeedback, and closes the screen on a
 * positive result.
 */
package com.fenvavex.psychologist.my.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.my.bean.FeedbackImgBean
import com.fenvavex.psychologist.network.gson.JsonUtils
import com.fenvavex.psychologist.views.MytitleBar
import app.common.util.ToastUtils
import app.http.UploadFileCallback
import com.app.main.config.adapter.FeedBackImgAdapter
import com.fenvavex.psychologist.event.EventMessage
import app.core.main.util.PathUtils
import app.core.main.helper.PermissionRequest
import app.multistate.fragment.BaseStateActivity
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import app.ui.decor.ViewClickListener
import app.lib.core.decor.popup.ChooseImagePopup
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

class FeedBackActivity : BaseStateActivity() {
    /**
     * Created in initView and used by initListener, so initView must run first or the adapter
     * listeners are never attached.
     */
    private var feedBackImgAdapter : FeedBackImgAdapter?= null
    /**
     * 拍照的请求码
     */
    private val RESULT_CUT_PICTURE_BY_CAMERA = 1001
    /**
     * 从相册选图的请求码
     */
    private val RESULT_CUT_PICTURE_BY_ALBUM = 1002
    /**
     * Defaults to "1", and the extra read in onCreate overwrites it; any value other than "1" or
     * "2" leaves the layout's default texts and visibilities untouched.
     */
    private var mType: String? = "1"
    /**
     * Built lazily on the first showImagePopup call and reused afterwards.
     */
    private var chooseImgPop: ChooseImagePopup? = null
    /**
     * Shared by the adapter and the add, delete and submit paths. New images go in at index 0, so
     * an item with isEnd set, when present, is always last.
     */
    private var feedbackImgList : MutableList<FeedbackImgBean> = mutableListOf<FeedbackImgBean>()
    companion object {
        /** 往activity传递参数 **/
        fun launch(context: Context, type: String) {
            val intent = Intent(context, FeedBackActivity::class.java)
            intent.putExtra("type",type)
            context.startActivity(intent)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so any setup the base class starts from there already sees
        // the chosen type.
        intent?.let {
            mType  = it.getStringExtra("type")
        }
        super.onCreate(savedInstanceState)
    }
    override fun onEventMessage(eventMessage: EventMessage) {

    }

    override fun initData() {

    }

    override fun initView() {
        // Type "2" hides the right title button, so the security screen cannot open yet another
        // copy of itself.
        if("1" == mType){
            findViewById<MytitleBar>(R.id.title).setTitleText("意见反馈")
            findViewById<MytitleBar>(R.id.title).rightVisible = true
            findViewById<EditText>(R.id.edt_content).hint = "如果您在使用心理师APP过程中遇到了问题，感谢你将您遇到的问题或者其它建议告诉我们，我们将尽快针对您提出的问题或建议进行处理~"
            findViewById<TextView>(R.id.tv_qr_tip).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_qr_code).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_service_tip).visibility = View.GONE
        }else if( "2" == mType){
            findViewById<MytitleBar>(R.id.title).setTitleText("信息安全反馈")
            findViewById<MytitleBar>(R.id.title).rightVisible = false
            findViewById<EditText>(R.id.edt_content).hint = "如果您在心理师遇到个人信息安全问题，可以发起投诉。我们将会在15个工作日内受理并处理。"
            findViewById<TextView>(R.id.tv_qr_tip).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_qr_code).visibility = View.GONE
            findViewById<TextView>(R.id.tv_service_tip).visibility = View.VISIBLE
        }

        // Seeds the list with the single placeholder that the grid shows as the add-image cell.
        val feedbackImgBean = FeedbackImgBean()
        feedbackImgBean.isEnd = true
        feedbackImgList.add(feedbackImgBean)
        findViewById<RecyclerView>(R.id.rv_feedback).layoutManager = GridLayoutManager(getHostActivity(),3)
        feedBackImgAdapter = FeedBackImgAdapter(R.layout.item_feedback_img_list,feedbackImgList)
        findViewById<RecyclerView>(R.id.rv_feedback).adapter = feedBackImgAdapter
    }

    override fun initListener() {
        findViewById<MytitleBar>(R.id.title).setOnChildViewClick(object : MytitleBar.OnChildViewClickListener{
            override fun onLeftClick(v: View) {
                finish()
            }

            override fun onRightClick(v: View) {
                launch(this@FeedBackActivity, "2")
            }

            override fun onCenterClick(v: View) {
            }
        })
        feedBackImgAdapter?.addChildClickViewIds(R.id.iv_colose)
        // Only the placeholder cell reacts to taps; taps on image cells are ignored here.
        feedBackImgAdapter?.setOnItemClickListener { adapter, view, position ->
            if(feedbackImgList[position].isEnd){
                showImagePopup()
            }
        }
        feedBackImgAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.iv_colose ->{
                    // Example: [a, b, end] with a removed becomes [b, end], and the last item is
                    // still the placeholder, so nothing is added. [a, b, c] with b removed becomes
                    // [a, c]; that list has no placeholder, so one is appended again.
                    feedbackImgList.removeAt(position)
                    // 删除后保证末尾仍有添加图片的占位项
                    if(!feedbackImgList[feedbackImgList.size-1].isEnd){
                        val feedBackImg = FeedbackImgBean()
                        feedBackImg.isEnd = true
                        feedbackImgList.add(feedBackImg)
                    }
                    feedBackImgAdapter?.notifyDataSetChanged()
                }
            }
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Contact is checked before content, so only the first empty field is reported in a
            // toast.
            if(isEditTextEmpty(findViewById<EditText>(R.id.edt_contact))){
                showToast("联系方式不能为空")
            }else if(isEditTextEmpty(findViewById<EditText>(R.id.edt_content))){
                showToast("建议内容不能为空")
            }else{
                // The list is passed as is, placeholder included when present.
                ApiManager.submitFeedback(
                    this@FeedBackActivity,
                    mType!!,
                    findViewById<EditText>(R.id.edt_contact).text.toString(),
                    findViewById<EditText>(R.id.edt_content).text.toString(),
                    feedbackImgList,
                    object : UploadFileCallback {
                        override fun onProgress(index: Int, currentSize: Long, totalSize: Long, progress: Float, networkSpeed: Long) {
                        }
                        override fun onSuccess(position: Int, result: String) {
                            try {
                                // Any parse failure or null field inside this block ends in the
                                // catch, which tells the user the request failed.
                                val resultBean = JsonUtils.gsonToResultBean(result, String::class.java)
                                // A failing check shows the server's desc text. A passing check
                                // confirms success and closes the screen.
                                if (!ResultChecker.checkResult(getHostActivity()!!, resultBean.rt!!)) {
                                    showToast(resultBean.desc!!)
                                }else{
                                    showToast("反馈成功")
                                    finish()
                                }
                            }catch (e:Exception){
                                showToast("请求出错，请重试...")
                            }
                        }
                        // The description supplied by the upload layer is shown directly.
                        override fun onError(position: Int, errorCode: Int, desc: String) {
                            showToast(desc)
                        }
                    })
            }
        }
    }

    private fun showImagePopup() {
        if (null == chooseImgPop) {
            chooseImgPop = ChooseImagePopup(getHostActivity()!!)
        }
        // The click listener is set again on every show; both choices ask for the same three
        // permissions before opening their source.
        chooseImgPop?.setViewClickListener(
            object : ViewClickListener {
                override fun onClick(view: View) {
                    when (view.id) {
                        R.id.tv_album -> PermissionRequest().request(
                            getHostActivity(),
                            "获取相机、存储空间",
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        )
                            .setCallback(object : PermissionRequest.PermissionCallback {
                                override fun onGranted(grantedList: List<String>) {
                                    openAlbum()
                                }

                                override fun onDenied(deniedList: List<String>) {
                                    showToast("请求权限失败")
                                }
                            })
                        R.id.tv_picture -> PermissionRequest().request(
                            getHostActivity(),
                            "获取相机、存储空间",
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        )
                            .setCallback(object : PermissionRequest.PermissionCallback {
                                override fun onGranted(grantedList: List<String>) {
                                    openCamera()
                                }

                                override fun onDenied(deniedList: List<String>) {
                                    showToast("请求权限失败")
                                }
                            })
                    }
                }
            })
        chooseImgPop?.showAtLocation(
            findViewById<ConstraintLayout>(R.id.cl_main),
            Gravity.BOTTOM,
            0,
            0
        )
        // Dims the window behind the popup to half opacity while it is shown.
        chooseImgPop?.setBackgroundAlpha(0.5f)
    }

    /**
     * 打开相册
     */
    fun openAlbum() {
        val intent = Intent(Intent.ACTION_PICK)
        // The picker is pointed at the external image store, where the user's photos are, with an
        // image MIME filter.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        // The result arrives in onActivityResult under RESULT_CUT_PICTURE_BY_ALBUM with the chosen
        // image's content Uri in data.data.
        startActivityForResult(intent, RESULT_CUT_PICTURE_BY_ALBUM)
    }

    /**
     * 打开相机
     */
    fun openCamera() {
        // The photo is written to external storage, so capture is refused when that storage is not
        // mounted.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            ToastUtils.showToast(getHostActivity()!!, "无SD卡")
            return
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE) //"android.media.action.IMAGE_CAPTURE"
        // A fixed file name is used, so each capture overwrites the previous one. onActivityResult
        // rebuilds the same path because the camera app returns no path for it.
        val file = File(Environment.getExternalStorageDirectory(), "camera1.jpg")
        val photoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0及以上
            FileProvider.getUriForFile(
                getHostActivity()!!,
                "com.fenvavex.psychologist.provider", file
            )
        } else {
            Uri.fromFile(file)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        try {
            // Caught so that a device without a camera app shows a toast instead of crashing.
            startActivityForResult(intent, RESULT_CUT_PICTURE_BY_CAMERA)
        } catch (e: Exception) {
            ToastUtils.showToast(getHostActivity()!!, "无法拍照")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks and captures fall through here without any change.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_CUT_PICTURE_BY_ALBUM) {
                if(data != null) {
                    //从相册选择图片之后这里只需要进行路径的获取就可以了
                    val imgPath = PathUtils.getPath(getHostActivity(), data.data)
                    // ignoreBy(100) makes Luban skip compressing images under 100 KB. The
                    // compressed file, or the original when skipped, arrives in onSuccess.
                    Luban.with(getHostActivity()).load(imgPath)  //传入要压缩的图片
                        .ignoreBy(100)  //忽略不压缩图片的大小
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {
                            }

                            override fun onSuccess(file: File) {
                                val feedbackImgBean = FeedbackImgBean()
                                feedbackImgBean.imgPath = file.absolutePath
                                feedbackImgBean.showClose = true
                                // Insertion at index 0 keeps the placeholder last. Example: [a, b,
                                // end] becomes [new, a, b, end], size 4, so the trailing
                                // placeholder is dropped and three images remain, which removes
                                // the add cell.
                                feedbackImgList.add(0,feedbackImgBean)
                                if(feedbackImgList.size == 4){
                                    feedbackImgList.removeAt(feedbackImgList.size -1)
                                }
                                feedBackImgAdapter?.notifyDataSetChanged()
                            }
                            override fun onError(e: Throwable) {
                                ToastUtils.showErrorToast(getHostActivity()!!,"图片压缩失败，请重试")
                            }
                        }).launch() //启动压缩
                }

            } else if (requestCode == RESULT_CUT_PICTURE_BY_CAMERA) {
                // Rebuilds the path openCamera used for EXTRA_OUTPUT; data is not read here
                // because the photo is already in that file.
                val cameraPath = Environment.getExternalStorageDirectory().toString() + "/" + "camera1.jpg"
                Luban.with(getHostActivity()).load(cameraPath)  //传入要压缩的图片
                    .ignoreBy(100)  //忽略不压缩图片的大小
                    .setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                        }

                        override fun onSuccess(file: File) {
                            val feedbackImgBean = FeedbackImgBean()
                            feedbackImgBean.imgPath = file.absolutePath
                            feedbackImgBean.showClose = true
                            // Same capping rule as the album path: reaching four items removes the
                            // trailing placeholder, leaving at most three images.
                            feedbackImgList.add(0,feedbackImgBean)
                            if(feedbackImgList.size == 4){
                                feedbackImgList.removeAt(feedbackImgList.size -1)
                            }
                            feedBackImgAdapter?.notifyDataSetChanged()
                        }

                        override fun onError(e: Throwable) {
                            ToastUtils.showErrorToast(getHostActivity()!!,"图片压缩失败，请重试")
                        }
                    }).launch() //启动压缩
            }
        }
    }
}
