package app.init

import android.content.Context
import app.common.util.PreferenceStore

/**
 * The app's stored settings, kept in [PreferenceStore].
 */
object PrefsStore {
    /**
     * Changing a key name loses what was saved under it; the casts assume each key is always
     * written with the same type.
     */
    private const val KEY_USER_INFO = "userInfo"
    private const val KEY_IMEI = "imei"
    /**
     * Defaults to true, so a fresh install shows the tip until setShouldShowTip(false) is called.
     */
    private const val KEY_SHOW_TIP = "showSupvTip"

    /** The signed-in user as JSON; "" when there is none. */
    fun getUserInfoJson(context: Context): String = PreferenceStore[context, KEY_USER_INFO, ""] as String

    fun setUserInfoJson(context: Context, json: String) = PreferenceStore.put(context, KEY_USER_INFO, json)

    /** The device id kept from an earlier start; "" when none was kept. */
    fun readImei(context: Context): String = PreferenceStore[context, KEY_IMEI, ""] as String

    fun saveImei(context: Context, imei: String) = PreferenceStore.put(context, KEY_IMEI, imei)

    /** True until the voice room's first-use tip has been shown. */
    fun shouldShowTip(context: Context): Boolean = PreferenceStore[context, KEY_SHOW_TIP, true] as Boolean

    fun setShouldShowTip(context: Context, show: Boolean) = PreferenceStore.put(context, KEY_SHOW_TIP, show)
}
