package app.main.core.base

import android.app.Activity
import android.os.Build
import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.common.util.ToastUtils

/**
 * Base of every screen. Subclasses fill the hooks that BaseStateActivity calls in onCreate.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** Tag of this screen's log lines. */
    val pageTag: String get() = javaClass.simpleName

    open fun initConfig() {}

    open fun initView() {}

    open fun initData() {}

    open fun initListener() {}

    /**
     * Colours the status bar; dark asks for dark icons (for a light bar).
     */
    fun setStatusBar(@ColorRes colorRes: Int, dark: Boolean) {
        window.statusBarColor = ContextCompat.getColor(this, colorRes)
        // Light status bar icons exist from API 23; below that, dark has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val flags = window.decorView.systemUiVisibility
            window.decorView.systemUiVisibility = if (dark) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // Clears only the light-bar flag and keeps the other system UI flags.
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    open fun showToast(msg: String) {
        ToastUtils.showToast(this, msg)
    }

    fun getHostActivity(): Activity = this
}
