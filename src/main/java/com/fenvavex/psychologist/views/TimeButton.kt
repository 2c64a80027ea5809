package com.fenvavex.psychologist.views

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * Button for SMS codes: start() counts down and keeps the button off until the time is up.
 * saveState() keeps a running countdown for the process, and restore() takes it up again in the
 * next screen that asks for a code.
 */
class TimeButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    private var suffixText = ""
    private var idleText = ""
    private var duration = 60 * 1000L
    private var endTime = 0L
    private var timer: CountDownTimer? = null

    fun setSuffixText(text: String): TimeButton {
        suffixText = text
        return this
    }

    fun setIdleText(text: String): TimeButton {
        idleText = text
        // While counting, the new idle text waits for onFinish instead of overwriting the
        // countdown.
        if (timer == null) this.text = text
        return this
    }

    fun setDuration(millis: Long): TimeButton {
        duration = millis
        return this
    }

    fun start() {
        // Counts to an absolute end time, so saveState can hand it on and restore can work out
        // what is left.
        countDown(System.currentTimeMillis() + duration)
    }

    /** The countdown is kept for the process, so savedInstanceState is not read. */
    fun restore(savedInstanceState: Bundle?) {
        // An end already passed restores nothing. Clearing savedEndTime lets one saved countdown
        // resume in one button only.
        if (savedEndTime > System.currentTimeMillis()) countDown(savedEndTime)
        savedEndTime = 0L
    }

    fun saveState() {
        // Only a running countdown is saved; the timer stops so it no longer touches this view.
        if (timer != null) savedEndTime = endTime
        timer?.cancel()
        timer = null
    }

    private fun countDown(end: Long) {
        timer?.cancel()
        endTime = end
        isEnabled = false
        timer = object : CountDownTimer(end - System.currentTimeMillis(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up: 59001 ms shows 60 and 1 ms shows 1, so 0 never shows before onFinish.
                text = "${(millisUntilFinished + 999) / 1000}秒后$suffixText"
            }

            override fun onFinish() {
                timer = null
                isEnabled = true
                text = idleText
            }
        }.start()
    }

    private companion object {
        /**
         * Static for the process: it outlives the button and its screen, and is lost when the
         * process ends.
         */
        var savedEndTime = 0L
    }
}
