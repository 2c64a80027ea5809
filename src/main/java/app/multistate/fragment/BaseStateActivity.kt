/*
 * Base activity that locks screens to portrait, sets the layout and status bar color, then runs
 * the subclass hooks. It subscribes to a shared "eventMessage" bus channel for the activity's
 * lifecycle and hands each message to onEventMessage, while postEventMessage sends on that same
 * channel. On each touch-down outside a focused EditText it hides the soft keyboard, and
 * getResources forces the default font scale. The extension helpers switch a MultiStateContainer
 * to its empty, error, loading, no-network or success view.
 */
package app.multistate.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import app.main.core.base.BaseActivity
import com.fenvavex.psychologist.event.EventMessage
import app.ui.multistate.EmptyStateProvider
import app.ui.multistate.ErrorState
import app.ui.multistate.LoadingState
import app.ui.multistate.NoNetworkStateProvider
import com.zy.multistatepage.state.SuccessState
import com.jeremyliao.liveeventbus.LiveEventBus
import com.fenvavex.psychologist.R
import com.zy.multistatepage.MultiStateContainer

abstract class BaseStateActivity : BaseActivity() {



    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subscribes before the layout and hooks run, and the observer is bound to this activity's
        // lifecycle, so delivery stops when the activity is destroyed.
        observeEventMessage()

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(getLayoutId())// 设置布局

        setStatusBar(R.color.color_003460, false)
        // Subclasses rely on this order: config first, then views, then data, then listeners.
        initConfig()
        initView()
        initData()
        initListener()
    }

    abstract fun getLayoutId(): Int

    /**
     * 接收接收全局事件
     */
    protected fun observeEventMessage() {
        // Uses the same channel key as postEventMessage, so a message posted from any screen
        // reaches every activity observing this key.
        LiveEventBus.get<EventMessage>("eventMessage", EventMessage::class.java)
            .observe(this, Observer { eventMessage ->
                onEventMessage(eventMessage)
            })
    }

    //接收事件处理
    protected abstract fun onEventMessage(eventMessage: EventMessage)

    /**
     * 发送全局事件
     */
    protected fun postEventMessage(eventMessage: EventMessage) {
        LiveEventBus.get<EventMessage>("eventMessage").post(eventMessage)
    }


    /**
     * 判断触摸位置是否在获得焦点的EditText之外
     */
    protected open fun isTouchOutside(v: View?, ev: MotionEvent): Boolean {
        // A null focus or a focused view that is not an EditText returns false, so the keyboard is
        // left alone.
        if (v != null && v is EditText) {
            // Example: an EditText at window position (100, 200) and size 300x80 counts as touched
            // only when 100 < x < 400 and 200 < y < 280. The comparisons are strict, so a touch
            // exactly on an edge counts as outside.
            val location = intArrayOf(0, 0)
            v.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(ev.x > left && ev.x < right &&
                    ev.y > top && ev.y < bottom)
        }
        //如果焦点不是EditText则忽略
        return false
    }

    /**
     * 在Activity中拦截触屏事件派发
     * 如果用户点击EditText之外的区域，隐藏键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (isTouchOutside(view, ev)) {
                // isTouchOutside returns true only for a non-null EditText, so the non-null
                // assertion holds here.
                val token = view!!.windowToken
                hideKeyboard(token)
            }
        }
        // The event is always dispatched, so the tap still reaches its target after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(ev)
    }

    //获取资源文件控制字体大小
    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = resources.configuration
        // 如果非默认字体大小
        if (configuration.fontScale != 1f) {
            val newConfig = Configuration()
            newConfig.setToDefaults()// 设置默认
            resources.updateConfiguration(newConfig, resources.displayMetrics)
        }
        return resources
    }

    // 判断是否改变字体大小
    override fun onConfigurationChanged(newConfig: Configuration) {
        //非默认值
        if (newConfig.fontScale != 1f)
        //调用改变字体方法
            resources
        // The bare resources expression above calls the getResources override, which resets the
        // font scale before the superclass handles the change.
        super.onConfigurationChanged(newConfig)
    }

    /**
     * 这个方法用来隐藏键盘
     */
    protected fun hideKeyboard(token: IBinder) {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
        inputMethodManager.hideSoftInputFromWindow(
            token,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    /**
     * 打开键盘
     */
    protected fun showKeyboard(et: EditText) {
        // Focus is requested first because showSoftInput works on the view that has input focus.
        et.requestFocus()
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * 判断EditText 里面内容是否为空
     */
    protected fun isEditTextEmpty(editText: EditText?): Boolean {
        // A null view counts as empty. Text of only spaces counts as non-empty, because nothing is
        // trimmed.
        return if (editText != null) {
            editText.text.toString().isNullOrEmpty()
        } else true
    }

    /**
     * 判断TextView 里面内容是否为空
     */
    protected fun isTextViewEmpty(textView: TextView?): Boolean {
        return if (textView != null) {
            textView.text.toString().isNullOrEmpty()
        } else true
    }

    //空数据状态
    fun MultiStateContainer.showEmpty(
        callBack: ((EmptyStateProvider) -> Unit) = {}
    ) {

        // Every state helper passes true to show.
        show(EmptyStateProvider::class.java, true) { callBack(it) }
    }

    //视图改变为错误状态
    fun MultiStateContainer.showError(
        callBack: ((ErrorState) -> Unit) = {}
    ) {

        // The callback receives the state instance that show passes to it, so a caller can adjust
        // that view after the switch.
        show(ErrorState::class.java, true) { callBack(it) }
    }

    //显示加载状态
    fun MultiStateContainer.showLoading(
        callBack: ((LoadingState) -> Unit) = {}
    ) {

        show(LoadingState::class.java, true) { callBack(it) }
    }

    //显示无网络状态
    fun MultiStateContainer.showNoNetwork(
        callBack: ((NoNetworkStateProvider) -> Unit) = {}
    ) {
        show(NoNetworkStateProvider::class.java, true) { callBack(it) }
    }

    //显示正常状态
    fun MultiStateContainer.showSuccess(
        callBack: ((SuccessState) -> Unit) = {}
    ) {

        show(SuccessState::class.java, true) { callBack(it) }
    }


}
