/*
 * Wraps OkGo to send GET and POST requests, multipart uploads and file downloads, each tagged with
 * the caller's Context and a caller-chosen requestID. Each public method builds an OkGo request
 * and runs it with one of the nested callback classes. That callback forwards library events to
 * the app's listener with requestID first, and the Map variants also pass outParams back
 * unchanged. The string callbacks treat any HTTP code other than 200 as a failure and send it
 * through their own onError, which reports ErrorCodes.NetworkErrorCode and a fixed message. Plain
 * get and post turn caching off, while the cache variants take the CacheMode from the caller.
 */
package app.http

import android.content.Context
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.request.base.Request
import java.io.File

/**
 * Holds no fields, so every call builds a new request and callback, and requests share nothing but
 * the OkGo instance.
 */
object HttpClient {

    /**
     * Forwards multipart upload events to an UploadFileCallback; a null callback turns every event
     * into a no-op, and requestID lets one listener tell several uploads apart.
     */
    class UploadCallback(private var callback: UploadFileCallback?, private var requestID: Int) : StringCallback() {
        override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {
            // The body is passed on without a status-code check, unlike the get and post callbacks
            // further down.
            callback?.onSuccess(requestID,response.body())
        }

        override fun onError(response: com.lzy.okgo.model.Response<String>) {
            super.onError(response)
            // Only the fixed NetworkErrorCode and message reach the listener; the response's own
            // code and body are not forwarded.
            callback?.onError(requestID,ErrorCodes.NetworkErrorCode.code(),"上传失败")
        }

        override fun uploadProgress(progress: com.lzy.okgo.model.Progress?) {
            super.uploadProgress(progress)
            // Progress is unwrapped with !!, so a null Progress from the library throws here
            // instead of reaching the listener.
            callback?.onProgress(requestID,progress!!.currentSize,progress.totalSize,progress.fraction,progress.speed)
        }
    }

    /**
     * Does the same forwarding as UploadCallback, but outParams goes back on success and error
     * only; progress reports carry just requestID.
     */
    class UploadMapCallback(private var callback: UploadFileWithParamsCallback?, private var requestID: Int,private val outParams:Map<*,*>) : StringCallback() {
        override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {
            callback?.onSuccess(requestID,response.body(),outParams)
        }

        override fun onError(response: com.lzy.okgo.model.Response<String>) {
            super.onError(response)
            callback?.onError(requestID,ErrorCodes.NetworkErrorCode.code(),"上传失败",outParams)
        }

        override fun uploadProgress(progress: com.lzy.okgo.model.Progress?) {
            super.uploadProgress(progress)
            callback?.onProgress(requestID,progress!!.currentSize,progress.totalSize,progress.fraction,progress.speed)
        }
    }

    /**
     * FileCallback is given destFilePath and destFileName as the place to save the body, and
     * onSuccess hands the resulting File to the listener.
     */
    class DownloadCallback(private var callback: DownloadFileCallback?, private var requestID: Int,private var filePath:String,private var fileName:String,private var destFilePath:String,private var destFileName:String) : FileCallback(destFilePath, destFileName)  {
        override fun onSuccess(response: com.lzy.okgo.model.Response<File>) {
            callback?.onSuccess(requestID,response.body())
        }

        override fun onError(response: com.lzy.okgo.model.Response<File>) {
            super.onError(response)
            // Download failures report requestID and a fixed message only, with no error code,
            // unlike the string callbacks.
            callback?.onError(requestID,"下载失败")
        }

        override fun downloadProgress(progress: com.lzy.okgo.model.Progress?) {
            super.downloadProgress(progress)
            // This has the same non-null requirement on progress as the upload callbacks.
            callback?.onProgress(requestID,progress!!.currentSize,progress.totalSize,progress.fraction,progress.speed)
        }
    }

    /**
     * Used by get: forwards start, success, error and finish to a ResponseListener, each tagged
     * with requestID.
     */
    class GetCallback(private var callback: ResponseListener?, private var requestID: Int) : StringCallback() {
        override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {

            // Any status other than 200, such as 204, goes to this class's onError, so the
            // listener gets onError with NetworkErrorCode instead of onSuccess.
            if (response.code() != 200) {
                onError(response)
            } else {
                callback?.onSuccess(requestID,response.body())
            }
        }

        override fun onFinish() {
            super.onFinish()
            callback?.onFinish(requestID)
        }

        override fun onStart(request: Request<String, out Request<*, *>>?) {
            super.onStart(request)
            callback?.onStart(requestID)
        }

        override fun onError(response: com.lzy.okgo.model.Response<String>) {
            super.onError(response)
            // Every failure, whatever its cause, is reported with the same NetworkErrorCode and
            // the same fixed message.
            callback?.onError(requestID,ErrorCodes.NetworkErrorCode.code(),"请求超时，请重试...")
        }
    }

    /**
     * outParams is passed back on every event, start and finish included, and is not read or
     * changed here.
     */
    class GetMapCallback(private var callback: ResponseCallback?, private var requestID: Int,private var outParams:Map<*,*>) : StringCallback() {
        override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {

            // This applies the same 200-only rule as GetCallback; a non-200 reply ends in onError
            // with outParams attached.
            if (response.code() != 200) {
                onError(response)
            } else {
                callback?.onSuccess(requestID,response.body(),outParams)
            }
        }

        override fun onFinish() {
            super.onFinish()
            callback?.onFinish(requestID,outParams)
        }

        override fun onStart(request: Request<String, out Request<*, *>>?) {
            super.onStart(request)
            callback?.onStart(requestID,outParams)
        }

        override fun onError(response: com.lzy.okgo.model.Response<String>) {
            super.onError(response)
            callback?.onError(requestID,ErrorCodes.NetworkErrorCode.code(),"请求超时，请重试...",outParams)
        }
    }

    /**
     * Used by getWithCache: besides network results it forwards onCacheSuccess, so depending on
     * the CacheMode the listener may get a cached body as well as, or instead of, the network one.
     */
    class CacheGetCallback(private var callback: CacheStringListener?, private var requestID: Int) : StringCallback() {
        override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {

            // A network reply with a code other than 200 is turned into onError; cached bodies
            // skip this check and go straight to onCacheSuccess.
            if (response.code() != 200) {
                onError(response)
            } else {
                callback?.onSuccess(requestID,response.body())
            }
        }

        override fun onCacheSuccess(response: com.lzy.okgo.model.Response<String>?) {
            super.onCacheSuccess(response)
            // The response is unwrapped with !!, so a cache hit must arrive with a non-null
            // Response.
            callback?.onCacheSuccess(requestID,response!!.body())
        }

        override fun onFinish() {
            super.onFinish()
            callback?.onFinish(requestID)
        }

        override fun onStart(request: Request<String, out Request<*, *>>?) {
            super.onStart(request)
            callback?.onStart(requestID)
        }

        override fun onError(response: com.lzy.okgo.model.Response<String>) {
            super.onError(response)
            callback?.onError(requestID,ErrorCodes.NetworkErrorCode.code(),"请求超时，请重试...")
        }
    }

    /**
     * Used by post, with the same 200-only routing and event forwarding as GetCallback.
     */
    class PostCallback(private var callback: ResponseListener?, private var requestID: Int) : StringCallback() {
        override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {
            if (response.code() != 200) {
                onError(response)
            } else {
                callback?.onSuccess(requestID,response.body())
            }
        }

        override fun onFinish() {
            super.onFinish()
            callback?.onFinish(requestID)
        }

        override fun onStart(request: Request<String, out Request<*, *>>?) {
            super.onStart(request)
            callback?.onStart(requestID)
        }

        override fun onError(response: com.lzy.okgo.model.Response<String>) {
            super.onError(response)
            // The fixed message here differs from the GET wording, but the code is still
            // NetworkErrorCode.
            callback?.onError(requestID,ErrorCodes.NetworkErrorCode.code(),"请求出错，请重试...")
        }
    }

    /**
     * The POST counterpart of GetMapCallback, passing outParams back on start, success, error and
     * finish.
     */
    class PostMapCallback(private var callback: ResponseCallback?, private var requestID: Int,private var outParams:Map<*,*>) : StringCallback() {
        override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {
            if (response.code() != 200) {
                onError(response)
            } else {
                callback?.onSuccess(requestID,response.body(),outParams)
            }
        }

        override fun onFinish() {
            super.onFinish()
            callback?.onFinish(requestID,outParams)
        }

        override fun onStart(request: Request<String, out Request<*, *>>?) {
            super.onStart(request)
            callback?.onStart(requestID,outParams)
        }

        override fun onError(response: com.lzy.okgo.model.Response<String>) {
            super.onError(response)
            callback?.onError(requestID,ErrorCodes.NetworkErrorCode.code(),"请求超时，请重试...",outParams)
        }
    }

    /**
     * Used by postWithCache, with the same events, 200-only rule and non-null cache response
     * requirement as CacheGetCallback.
     */
    class CachePostCallback(private var callback: CacheStringListener?, private var requestID: Int) : StringCallback() {
        override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {

            if (response.code() != 200) {
                onError(response)
            } else {
                callback?.onSuccess(requestID,response.body())
            }
        }

        override fun onCacheSuccess(response: com.lzy.okgo.model.Response<String>?) {
            super.onCacheSuccess(response)
            callback?.onCacheSuccess(requestID,response!!.body())
        }

        override fun onFinish() {
            super.onFinish()
            callback?.onFinish(requestID)
        }

        override fun onStart(request: Request<String, out Request<*, *>>?) {
            super.onStart(request)
            callback?.onStart(requestID)
        }

        override fun onError(response: com.lzy.okgo.model.Response<String>) {
            super.onError(response)
            callback?.onError(requestID,ErrorCodes.NetworkErrorCode.code(),"请求超时，请重试...")
        }
    }

    /**
     * Any files to send must already be inside params, since nothing here adds parts; the Context
     * tag lets cancelByTag stop the upload.
     */
    fun postUpload(context: Context,requestID: Int, url: String, params: HttpParams, uploadFileCallback: UploadFileCallback?) {
        OkGo.post<String>(url)
                .tag(context)
                .isMultipart(true)       // 强制使用 multipart/form-data 表单上传
                .params(params)         // 这里可以上传参数
                .execute(UploadCallback(uploadFileCallback, requestID))
    }

    /**
     * The same multipart POST as postUpload, with outParams carried through to the success and
     * error callbacks.
     */
    fun postUploadMap(context: Context,requestID: Int, url: String,params: HttpParams, outParams: Map<*,*>, uploadFileCallback: UploadFileWithParamsCallback?) {
        OkGo.post<String>(url)
                .tag(context)
                .isMultipart(true)       // 强制使用 multipart/form-data 表单上传
                .params(params)         // 这里可以上传参数
                .execute(UploadMapCallback(uploadFileCallback, requestID,outParams))
    }

    /**
     * Cancels every request in the shared OkGo instance, including requests not started through
     * this object.
     */
    fun cancelAll() {
        OkGo.getInstance().cancelAll()
    }

    /**
     * Every method here tags its request with the caller's Context, so passing that same Context
     * cancels all of that caller's pending requests from this object.
     */
    fun cancelByTag(tag:Context) {
        OkGo.getInstance().cancelTag(tag)
    }

    /**
     * No cacheMode is set here, so the library's default applies; destFilePath and destFileName
     * decide where FileCallback writes the body.
     */
    fun download(context: Context, requestID: Int, url: String,destFilePath: String,destFileName: String, downloadFileCallback: DownloadFileCallback?) {
        OkGo.get<File>(url)
                .tag(context)
                .execute(DownloadCallback(downloadFileCallback, requestID,destFilePath,destFileName,destFilePath,destFileName))
    }

    /**
     * Sends a GET with caching off; the result reaches the listener through GetCallback, which
     * rejects non-200 codes.
     */
    fun get(context: Context, requestID: Int, url: String, params: HttpParams, listener: ResponseListener?) {
        OkGo.get<String>(url)
                .tag(context)
                .params(params)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(GetCallback(listener, requestID))
    }

    /**
     * Works like get, but outParams rides along to every ResponseCallback event without being sent
     * to the server.
     */
    fun getWithMap(context: Context, requestID: Int, url: String,params: HttpParams,outParams:Map<*,*>,callback: ResponseCallback?) {
        OkGo.get<String>(url).tag(context).params(params).cacheMode(CacheMode.NO_CACHE)
                .execute(GetMapCallback(callback, requestID,outParams))
    }

    /**
     * The caller chooses cacheMode; with NO_CACHE this acts like get but reports through a
     * CacheStringListener.
     */
    fun getWithCache(context: Context, requestID: Int, cacheMode: CacheMode, url: String, params: HttpParams, listener: CacheStringListener?) {
        // 缓存键由 url 和参数拼接而成
        var cacheKey: String = url + params.toString()
        // The key is url followed by whatever params.toString() prints, so the same url with
        // params that print differently gets separate cache entries, while calls whose params
        // print the same share one.
        OkGo.get<String>(url).tag(context)
                .params(params)
                .cacheKey(cacheKey)
                .cacheMode(cacheMode)
                .execute(CacheGetCallback(listener, requestID))
    }

    /**
     * Sends a POST with caching off; non-200 replies come back through PostCallback's onError.
     */
    fun post(context: Context, requestID: Int, url: String, params: HttpParams, listener: ResponseListener?) {
        OkGo.post<String>(url).tag(context)
                .params(params)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(PostCallback(listener, requestID))
    }

    /**
     * Works like post, with outParams passed back unchanged on start, success, error and finish.
     */
    fun postWithMap(context: Context, requestID: Int, url: String, params: HttpParams,outParams:Map<*,*>, callback: ResponseCallback?) {
        OkGo.post<String>(url).tag(context)
                .params(params)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(PostMapCallback(callback, requestID,outParams))
    }

    /**
     * Uses the same caller-chosen cacheMode as getWithCache, applied to POST.
     */
    fun postWithCache(context: Context, requestID: Int, cacheMode: CacheMode, url: String, params: HttpParams, listener: CacheStringListener?) {
        // 缓存键由 url 和参数拼接而成
        var cacheKey = url + params.toString()
        // The key follows the same url-plus-params rule as getWithCache, so entries are split only
        // by url and the printed params.
        OkGo.post<String>(url).tag(context)
                .params(params)
                .cacheKey(cacheKey)
                .cacheMode(cacheMode)
                .execute(CachePostCallback(listener, requestID))
    }
}
