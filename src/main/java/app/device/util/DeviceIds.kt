/*
 * Produces a device identifier that stays the same across calls and launches, and reads the
 * platform Android ID. getImei first reads a stored value. Only if that value is invalid does it
 * try, in order: the telephony device ID, the Android ID, a UUID built from Build fields, and
 * finally a timestamp plus a random number. The result is kept in a process-wide field and written
 * back to PrefsStore.
 */
package app.device.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log

import app.init.PrefsStore

import java.util.Random
import java.util.UUID

object DeviceIds {

    /**
     * Cache that lasts for the process; once it is set, getImei returns it without reading storage
     * or the device again.
     */
    private var imei: String? = null

    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    fun getImei(context: Context): String {
        if (imei == null) {
            imei = PrefsStore.readImei(context)
            if(isInvalidImei(imei)){
                // The telephony device ID is tried only below API 23. A missing permission is
                // logged and the next fallback is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    val tm = context
                        .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    try {
                        @Suppress("DEPRECATION")
                        imei = tm.deviceId
                    } catch (e: SecurityException) {
                        Log.e(
                            "permission",
                            "DeviceUtils.getImei()，缺少 READ_PHONE_STATE 权限"
                        )
                    }
                }
                //IMEI、MEID、ESN均无法取到时
                if (isInvalidImei(imei)) {
                    val androidID = getAndroidId(context)
                    // Rejects null, one fixed known value, or any ID shorter than 10 characters.
                    if (!isInvalidAndroidId(androidID)) {
                        imei = androidID
                    }
                }
                if (isInvalidImei(imei)) {
                    try {
                        // A thrown exception is swallowed, which leaves imei invalid so the random
                        // fallback below runs.
                        imei = getDeviceUuid()
                    } catch (e: Exception) {
                    }
                }

                if (isInvalidImei(imei)) {
                    val rand = Random()
                    imei = System.currentTimeMillis().toString() + rand.nextInt(1000000)
                }

                // Writes only when the value changed, which avoids a needless preferences write.
                if(PrefsStore.readImei(context) != imei){
                    PrefsStore.saveImei(context, imei!!)
                }
            }
        }
        return imei as String
    }

    @SuppressLint("MissingPermission")
    fun getDeviceUuid(): String {
        // Each Build field length modulo 10 gives one digit. For example, a 7-character BOARD
        // contributes 7, giving 15 characters with the "35" prefix.
        val m_szDevIDShort = "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 +
                Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                Build.ID.length % 10 + Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 + Build.PRODUCT.length % 10 +
                Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                Build.USER.length % 10 //13位
        var serial: String? = null
        try {
            // getSerial may throw on O and later without permission; the catch substitutes a fixed
            // placeholder.
            serial =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Build.getSerial() else Build.SERIAL
        } catch (e: Exception) {
            //serial需要一个初始化
            serial = "serial" // 随便一个初始化
        }
        // Both 32-bit hash codes are sign-extended to Long and used as the UUID's high and low
        // halves.
        return UUID(m_szDevIDShort.hashCode().toLong(), serial!!.hashCode().toLong())
            .toString()
    }

    fun isInvalidAndroidId(androidID: String?): Boolean {
        return androidID == null || "9774d56d682e549c" == androidID || androidID.length < 10
    }

    fun isInvalidImei(imei: String?): Boolean {
        // Treats null, empty, or fifteen zeros as no usable identifier.
        return imei == null || "" == imei || "000000000000000" == imei
    }
}
