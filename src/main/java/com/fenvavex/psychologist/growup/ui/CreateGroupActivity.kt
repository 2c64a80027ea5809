/*
 * Lets the user create a group or update an existing group's QR code image. It opens in create
 * mode through Launcher.start, or in update mode through Launcher.startForUpdate, whose extras
 * onCreate reads into groupId, qrUrl and groupName. To pick an image, the user goes through the
 * popup and a permission request, then the album or the camera. onActivityResult compresses the
 * picked image with Luban, sends it to UCrop for cropping, and stores and previews the cropped
 * file in qrImgPath. On submit, that path is uploaded and ApiManager is called, and the reply
 * comes back to onSuccess or onError, matched by request id.
 */
package com.fenvavex.psychologist.growup.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.http.ResponseListener
import app.transform.ImageLoader
import app.common.util.ToastUtils
import app.ui.decor.ViewClickListener
import app.lib.core.decor.popup.ChooseImagePopup
import com.fenvavex.psychologist.event.EventMessage
import com.fenvavex.psychologist.event.EventTypes
import app.init.OssUploader
import app.core.main.util.PathUtils
import app.core.main.helper.PermissionRequest
import app.h5.links.WebLinks
import app.multistate.fragment.BaseStateActivity
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.my.bean.CreateGroupDataBean
import com.fenvavex.psychologist.network.gson.JsonUtils
import com.fenvavex.psychologist.views.MytitleBar
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import kotlinx.android.synthetic.main.activity_create_group.*
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

class CreateGroupActivity : BaseStateActivity(), ResponseListener, View.OnClickListener {



    /**
     * Created on the first tap and reused afterwards; showChooseImagePopup attaches a new click
     * listener every time it opens.
     */
    private var choosePopup: ChooseImagePopup? = null
    /**
     * onActivityResult tells album results from camera results by these two codes; crop results
     * arrive under UCrop.REQUEST_CROP instead.
     */
    private val cameraRequestCode = 1001
    private val albumRequestCode = 1002
    /**
     * Local path of the most recently picked image, and empty while none has been picked. It first
     * holds the compressed file, and the crop output replaces it only if cropping returns
     * RESULT_OK.
     */
    private var qrImgPath = ""

    /**
     * Stays -1 when launched through start(); initView treats any value above 0 as update mode.
     */
    private var groupId = -1
    /**
     * getStringExtra returns null when the extra is absent, as it is after start(), so both of
     * these fields are nullable.
     */
    private var qrUrl: String? = ""
    private var groupName: String? = ""


    override fun getLayoutId(): Int {
        return R.layout.activity_create_group
    }

    /**
     * The fields are filled before super.onCreate runs, so they already hold the launch values
     * during the base class setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        intent?.run {
            groupId = getIntExtra("groupId", -1)
            qrUrl = getStringExtra("qrUrl")
            groupName = getStringExtra("groupName")
        }
        super.onCreate(savedInstanceState)
    }


    override fun initData() {

    }

    override fun initListener() {
        titleBar.setOnChildViewClick(object : MytitleBar.OnChildViewClickListener{
            override fun onLeftClick(v: View) {
                finish()
            }

            override fun onRightClick(v: View) {
            }

            override fun onCenterClick(v: View) {
            }
        })
        iv_add_group_qrcode.setOnClickListener(this)
        tv_create_group.setOnClickListener(this)

    }

    /**
     * In update mode, name editing is disabled because updateGroup sends only the group id and a
     * QR URL, never the name.
     */
    override fun initView() {
        if (!TextUtils.isEmpty(groupName)) {
            edt_name.setText(groupName)
        }
        if (groupId > 0) {
            titleBar?.setTitleText("更新小组信息")
            tv_create_group.text = "确认更新"
            edt_name.isEnabled = false
        }
        if (!TextUtils.isEmpty(qrUrl)) {
            ImageLoader.loadImage(this, qrUrl!!, iv_add_group_qrcode)
        }
    }

    override fun onStart(requestId: Int) {

    }

    /**
     * Replies are told apart by comparing requestId with the ids ApiManager reports. A null rt,
     * desc or group_id fails its !! check inside the try block and ends in the generic retry
     * toast. Neither branch finishes the activity.
     */
    override fun onSuccess(requestId: Int, s: String) {
        if (requestId == ApiManager.createGroupRequestId()) { // 创建小组
            try {
                val resultBean = JsonUtils.gsonToResultBean(s, CreateGroupDataBean::class.java)
                if (ResultChecker.checkResult(this, resultBean.rt!!)) {
                    // 跳转到制定介绍小组信息的页面
                    val createInfo = resultBean.data
                    val groupId = createInfo?.group_id
                    // A successful create hands the new group id, tagged "fromCreateGroup", to a
                    // web page for the next step.
                    WebLinks.openCreateSupervision(this, groupId!!, "fromCreateGroup")
                } else {
                    showToast(resultBean.desc!!)
                }
            } catch (e: Exception) {
                showToast("请求出错，请重试...")
            }
        } else if (requestId == ApiManager.updateGroupRequestId()) { // 更新小组
            try {
                val resultBean = JsonUtils.gsonToResultBean(s, CreateGroupDataBean::class.java)
                if (ResultChecker.checkResult(this, resultBean.rt!!)) {
                    // A successful update posts GROUP_UPDATED so other screens can refresh the
                    // group.
                    showToast("更新成功")
                    // 发出更新成功的消息
                    postEventMessage(EventMessage(EventTypes.GROUP_UPDATED))
                } else {
                    showToast(resultBean.desc!!)
                }
            } catch (e: Exception) {
                showToast("请求出错，请重试...")
            }
        }
    }

    /**
     * Network and server failures for both requests show the message passed in, unchanged.
     */
    override fun onError(requestId: Int, errorCode: Int, message: String) {
        showToast(message)
    }

    override fun onFinish(requestId: Int) {

    }

    override fun onEventMessage(eventMessage: EventMessage) {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_add_group_qrcode -> showChooseImagePopup()
            R.id.tv_create_group -> createOrUpdateGroup()
        }
    }

    /**
     * The name must be non-empty in both modes. The mode is chosen by whether groupName is empty,
     * not by groupId. OssUploader.uploadImage's return value goes straight into the API call, so
     * the upload finishes on this call before the request is made.
     */
    private fun createOrUpdateGroup() {
        if (isEditTextEmpty(edt_name)) {
            showToast("小组名称不能为空")
            return
        }
        // 1.先上传图片
        if (TextUtils.isEmpty(groupName)) {
            if (TextUtils.isEmpty(qrImgPath)) {
                showToast("请选择小组微信群二维码图片")
                return
            }
            // 2.拿到oss的图片路径
            val qrOssUrl = OssUploader.uploadImage(qrImgPath)
            val name = edt_name.text.toString().trim()
            // 3.保存数据
            ApiManager.createGroup(this, name, qrOssUrl, this)
        } else {
            // Update mode only re-uploads when a new image was picked. Example: after
            // startForUpdate(ctx, 5, url, "A") with no new pick, qrImgPath is "" and
            // updateGroup(5, url) reuses the launch URL.
            if (!TextUtils.isEmpty(qrImgPath)) {
                val qrOssUrl = OssUploader.uploadImage(qrImgPath)
                ApiManager.updateGroup(this, groupId, qrOssUrl, this)
            } else {
                ApiManager.updateGroup(this, groupId, qrUrl!!, this)
            }
        }
    }

    /**
     * Both menu entries request the same three permissions. Only a grant opens the album or
     * camera, and a denial shows a toast.
     */
    private fun showChooseImagePopup() {
        if (choosePopup == null) {
            choosePopup = ChooseImagePopup(getHostActivity()!!)
        }
        choosePopup?.setViewClickListener(object : ViewClickListener {
            override fun onClick(view: View) {
                when (view.id) {
                    R.id.tv_album -> PermissionRequest()
                        .request(getHostActivity(), "获取相机、存储空间", Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                        .setCallback(object : PermissionRequest.PermissionCallback {
                            override fun onGranted(permissionList: List<String>) {
                                openAlbum()
                            }

                            override fun onDenied(permissionList: List<String>) {
                                showToast("请求权限失败")
                            }
                        })
                    R.id.tv_picture -> PermissionRequest()
                        .request(getHostActivity(), "获取相机、存储空间", Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                        .setCallback(object : PermissionRequest.PermissionCallback {
                            override fun onGranted(permissionList: List<String>) {
                                openCamera()
                            }

                            override fun onDenied(permissionList: List<String>) {
                                showToast("请求权限失败")
                            }
                        })
                }
            }

        })
        // The popup is anchored to the bottom of cl_root, and the background is dimmed to half
        // alpha while it is open.
        choosePopup?.showAtLocation(cl_root, Gravity.BOTTOM, 0, 0)
        choosePopup?.setBackgroundAlpha(0.5f)
    }

    /**
     * 跳转相册
     */
    fun openAlbum() {
        // ACTION_PICK on the external images Uri opens a gallery picker of the user's photos. The
        // chosen item comes back as data.data and is turned into a file path before compressing.
        val albumIntent = Intent(Intent.ACTION_PICK)
        albumIntent.setDataAndType(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "image/*"
        )
        startActivityForResult(
            albumIntent,
            albumRequestCode
        )
    }

    /**
     * 跳转相机
     */
    fun openCamera() {
        // The camera is only started when external storage is mounted, because the photo is
        // written to a fixed file there.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE) //创建Intent，用于启动手机的照相功能
            // 指定存放拍摄照片的位置
            val file = File(Environment.getExternalStorageDirectory(), "camera1.jpg")
            // Android 7.0特殊处理 屏蔽 StrictModel
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(this, "com.fenvavex.psychologist.provider", file)
            } else {
                Uri.fromFile(file)
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // startActivityForResult throws when no app can handle the capture intent, and that is
            // reported here as a toast.
            try {
                startActivityForResult(intent, cameraRequestCode)
            } catch (e: Exception) {
                ToastUtils.showToast(getHostActivity()!!, "无法拍照")
            }
        } else {
            ToastUtils.showToast(this, "无SD卡")
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled picker, camera or crop, are ignored and
     * leave qrImgPath as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) { // 照相、相册
            when {
                requestCode == albumRequestCode -> {
                    if (data != null) {
                        //data.getData 返回的是一个Uri
                        val imgPath = PathUtils.getPath(getHostActivity(), data.data)

                        Luban.with(getHostActivity()).load(imgPath)
                            .ignoreBy(100)
                            .setCompressListener(object : OnCompressListener {
                                override fun onStart() {

                                }

                                override fun onSuccess(file: File) { // 成功压缩返回 file -> 压缩后的文件
                                    qrImgPath = file.absolutePath
                                    // The crop starts with a 1:1 aspect ratio, and its result
                                    // returns to this method under UCrop.REQUEST_CROP.
                                    cropImage(
                                        this@CreateGroupActivity,
                                        qrImgPath,
                                        UCrop.REQUEST_CROP,
                                        1.0f,
                                        1.0f
                                    )
                                }

                                override fun onError(e: Throwable) {
                                    ToastUtils.showErrorToast(getHostActivity()!!,"图片压缩失败，请重试")
                                }
                            }).launch()
                    }
                }
                requestCode == cameraRequestCode -> {
                    // This must match the file name that openCamera put into EXTRA_OUTPUT.
                    val cameraFilePath =
                        Environment.getExternalStorageDirectory().toString() + "/camera1.jpg"
                    // 获取压缩后的图片
                    Luban.with(getHostActivity()).load(cameraFilePath)
                        .ignoreBy(100)
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {}

                            override fun onSuccess(file: File) { // 成功压缩返回 file -> 压缩后的文件
                                qrImgPath = file.absolutePath
                                cropImage(
                                    this@CreateGroupActivity,
                                    qrImgPath,
                                    UCrop.REQUEST_CROP,
                                    1.0f,
                                    1.0f
                                )
                            }

                            override fun onError(e: Throwable) {
                                ToastUtils.showErrorToast(getHostActivity()!!,"图片压缩失败，请重试")
                            }
                        })
                        .launch()
                }
                requestCode == UCrop.REQUEST_CROP -> {
                    //剪切成功
                    val imgPath = PathUtils.getPath(getHostActivity(), UCrop.getOutput(data!!))
                    qrImgPath = imgPath
                    ImageLoader.loadImage(this, imgPath, iv_add_group_qrcode)
                }
            }
        }

    }

    /**
     * 剪切图片
     */
    private fun cropImage(
        activity: Activity,
        sourceFilePath: String,
        requestCode: Int,
        aspectRatioX: Float,
        aspectRatioY: Float
    ) {
        // Reads the source as a file Uri and writes the output into the public Pictures folder.
        // Naming the file by the current time in milliseconds gives each crop a new file.
        val sourceFile = File(sourceFilePath)
        val sourceFileUri = Uri.fromFile(sourceFile)
        var outDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

        // 创建文件夹
        if (!outDir.exists()) outDir.mkdirs()
        val outFile = File(outDir, "${System.currentTimeMillis()}.jpg")

        val uCrop = UCrop.of(sourceFileUri, Uri.fromFile(outFile))
        val option = UCrop.Options()
        option.setAllowedGestures(
            UCropActivity.SCALE,
            UCropActivity.ROTATE,
            UCropActivity.ALL
        )
        option.setHideBottomControls(true)
        option.setToolbarColor(
            ContextCompat.getColor(
                activity,
                R.color.color_003460
            )
        )
        option.setStatusBarColor(
            ContextCompat.getColor(
                activity,
                R.color.color_003460
            )
        )
        option.setToolbarWidgetColor(
            ContextCompat.getColor(
                activity,
                R.color.white
            )
        )
        // Free-style cropping lets the user resize the frame away from the 1:1 ratio set just
        // below, which only sets the starting shape.
        option.setFreeStyleCropEnabled(true)
        uCrop.withOptions(option)
        uCrop.withAspectRatio(aspectRatioX, aspectRatioY)
        uCrop.start(activity, requestCode)
    }


    /**
     * start() sends no extras, so the screen opens in create mode. startForUpdate() sets the three
     * extras that onCreate reads under the same keys.
     */
    companion object Launcher {
        fun start(context: Context) {
            val intent = Intent(context, CreateGroupActivity::class.java)
            context.startActivity(intent)
        }

        fun startForUpdate(
            context: Context,
            groupId: Int,
            qrUrl: String,
            groupName: String
        ) {
            val intent = Intent(context, CreateGroupActivity::class.java)
            intent.putExtra("groupId", groupId)
            intent.putExtra("qrUrl", qrUrl)
            intent.putExtra("groupName", groupName)
            context.startActivity(intent)
        }

    }

}
