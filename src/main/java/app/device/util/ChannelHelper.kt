package app.device.util

import android.content.Context
import android.content.pm.PackageManager
import com.fenvavex.psychologist.R

/**
 * The store channel the app was built for.
 */
object ChannelHelper {
    private const val DEFAULT_CHANNEL = "official"

    /** The manifest's UMENG_CHANNEL meta-data, or "official" when the build sets none. */
    fun getChannel(context: Context): String {
        // metaData is null when there is no meta-data at all; a missing or non-string value also
        // gives the default.
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL") ?: DEFAULT_CHANNEL
    }

    /** The name the app goes by in this channel. */
    fun getChannelName(context: Context): String = context.getString(R.string.app_name)
}
