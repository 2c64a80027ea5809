/*
 * Rebuilds the TextView's text as a SpannableString with a ClickableSpan over each agreement title
 * it finds, then sets LinkMovementMethod so taps reach the spans.
 */
package app.modules.main.util

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.h5.links.AppConfig
import com.fenvavex.psychologist.WebViewActivity

/**
 * Links 《用户协议》 and 《隐私协议》 in an agreement text to their pages in WebViewActivity.
 */
object AgreementLinker {

    fun link(context: Context, textView: TextView) {
        val text = textView.text.toString()
        val spannable = SpannableString(text)
        listOf("用户协议" to AppConfig.userAgreementUrl(), "隐私协议" to AppConfig.privacyAgreementUrl()).forEach { (title, url) ->
            val start = text.indexOf("《$title》")
            if (start >= 0) {
                // The span covers the title plus both book-title marks: in 请阅读《用户协议》 start is 3
                // and the end is 3 + 4 + 2 = 9.
                spannable.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) = WebViewActivity.start(context, url, title)
                }, start, start + title.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        textView.text = spannable
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
