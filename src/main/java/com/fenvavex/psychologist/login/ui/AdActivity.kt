/*
 * Shows the ad image passed in the launch intent and counts down from 5 to 0, then opens the main
 * page or the login page depending on whether user info is stored. The countdown runs on
 * CountdownHandler, which posts one delayed message per second, lowers mWaitTime and updates the
 * label until it reaches zero. Tapping the countdown label skips the wait. Tapping the image also
 * opens its jump_link in a web view. onDestroy drops any pending tick so the countdown stops once
 * the page is left.
 */
package com.fenvavex.psychologist.login.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.multistate.fragment.BaseStateActivity
import com.fenvavex.psychologist.event.EventMessage
import app.h5.links.UserInfoHolder
import app.transform.ImageLoader
import com.fenvavex.psychologist.MainActivity
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.WebViewActivity
import com.fenvavex.psychologist.login.bean.HomePageImg
import java.lang.ref.WeakReference

/**
 * 广告页：倒计时结束或点击后进入下一页面
 */
class AdActivity : BaseStateActivity(), View.OnClickListener{
    /**
     * Supplies img_link for the image and jump_link for the click. It is only set from the intent
     * extra.
     */
    private var mHomePageImg:HomePageImg? = null

    override fun getLayoutId(): Int = R.layout.activity_ad

    override fun onCreate(savedInstanceState: Bundle?) {
        intent?.apply {
            // Read before super.onCreate, which calls initData; a null extra leaves mHomePageImg
            // null and initData then skips the ad at once.
            mHomePageImg = this.getSerializableExtra("homePageImg") as HomePageImg?
        }
        super.onCreate(savedInstanceState)
        setStatusBar(R.color.transparent,false)
    }

    override fun initView() {

    }

    /**
     * Seconds left, shared with CountdownHandler, which lowers it by one per tick and shows it as
     * "N 跳过".
     */
    private var mWaitTime = 5

    override fun initListener() {
        findViewById<TextView>(R.id.tv_time).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_ad_img).setOnClickListener(this)
    }

    /**
     * Created in initData. It is read both here and inside the handler to reschedule the next
     * tick.
     */
    private var myHandler:CountdownHandler? = null

    override fun initData() {
        myHandler = CountdownHandler(this)
        mHomePageImg?.let {
            val imgLink = it.img_link

            ImageLoader.loadImage(this, imgLink, findViewById(R.id.iv_ad_img))
            findViewById<TextView>(R.id.tv_time).text = "$mWaitTime 跳过"
            // myHandler was assigned just above, so the elvis fallback only runs if it is null.
            // Otherwise the first tick arrives after 1000 ms.
            myHandler?.sendEmptyMessageDelayed(1, 1000) ?: jumpToNext().also { finish() }
        } ?: jumpToNext().also {
            finish()
        }
    }

    override fun onEventMessage(eventMessage: EventMessage) {

    }

    /**
     * 屏蔽返回键
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        event?.let {
            // Only the back key is consumed, so the ad cannot be dismissed that way. Every other
            // key goes to the default handling.
            if(event.keyCode == KeyEvent.KEYCODE_BACK){
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_time ->{
                jumpToNext()
                finish()
            }
            R.id.iv_ad_img -> {
                jumpToNext()
                // The web view is started after the next page, so both are launched before this
                // activity finishes.
                mHomePageImg?.let {
                    WebViewActivity.start(this, it.jump_link, "")
                }
                finish()
            }
        }
    }

    /**
     * @description 处理倒计时的消息
     */
    class CountdownHandler(splashActivity: AdActivity) :Handler(){
        /**
         * A weak reference, so a queued message does not by itself keep this activity reachable.
         */
        var mWeakReference: WeakReference<AdActivity> = WeakReference(splashActivity)

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val activity = mWeakReference.get()
            when(msg?.what) {
                1 -> {
                    activity?.mWaitTime = activity?.mWaitTime!! - 1
                    activity?.findViewById<TextView>(R.id.tv_time)?.text = "${activity?.mWaitTime} 跳过"
                    // Five ticks of 1000 ms: 5 to 4, 3, 2, 1, 0, so the jump happens about 5
                    // seconds after initData.
                    when(activity?.mWaitTime!!) {
                        0 -> {
                            activity!!.jumpToNext()
                            activity.finish()
                        }
                        else -> {
                            // Each non-zero tick schedules exactly one more message, so only one
                            // tick is pending at a time.
                            activity?.myHandler?.sendEmptyMessageDelayed(1,1000)
                        }
                    }
                }
            }
        }
    }

    /**
     * 已登录则进入主页，否则进入登录页
     */
    fun jumpToNext(){
        // A null holder instance or null userInfo both count as logged out.
        when (UserInfoHolder.getInstance()?.userInfo) {
            null -> LoginActivity.launch(this@AdActivity)
            else -> MainActivity.start(this@AdActivity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending message, so a skip or a click stops later ticks from
        // calling jumpToNext again.
        myHandler?.removeCallbacksAndMessages(null)
    }

    companion object {

        /**
         * 打开广告界面
         *
         * @param context 上下文
         */
        fun start(context: Context, img: HomePageImg?){
            Intent(context, AdActivity::class.java).let {
                val bundle = Bundle()
                // A null img is allowed; the activity then jumps on at once.
                bundle.putSerializable("homePageImg", img)
                it.putExtras(bundle)
                context.startActivity(it)
            }
        }
    }

}
