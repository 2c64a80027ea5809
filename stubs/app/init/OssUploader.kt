// Stand-in for the app's cloud storage upload (OSS, a service that cannot be had here): the image
// is stored under the app's files dir and its address is handed back.
package app.init

import android.net.Uri
import com.fenvavex.psychologist.MyApplication
import java.io.File
import java.util.UUID

object OssUploader {
    /** Stores a copy of the image at path under a new name and returns its address. */
    fun uploadImage(path: String): String {
        val dir = File(MyApplication.getInstance()!!.filesDir, "oss")
        dir.mkdirs()
        val target = File(dir, UUID.randomUUID().toString() + "." + File(path).extension)
        File(path).copyTo(target)
        return Uri.fromFile(target).toString()
    }
}
