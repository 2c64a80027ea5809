/*
 * Shows one supervision archive, with a header image, a name and a web page. `newInstance` puts
 * the `Archives` object and `supvId` into the arguments, and `onCreate` reads them back into
 * fields. `initView` sets up the WebView and then fills the header and loads the page from those
 * fields. It calls `requireView()`, so it must run while the inflated layout exists.
 */
package app.growup.group.list

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.fenvavex.psychologist.event.EventMessage
import app.h5.links.UserInfoHolder
import app.h5.links.WebLinks
import app.multistate.fragment.MultiStateFragment
import app.transform.ImageLoader
import com.makeramen.roundedimageview.RoundedImageView
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.Archives

class SuperviseArchivesFragment : MultiStateFragment() {

    /**
     * This stays null when no arguments were set or when a null archive was passed in, and
     * `initView` then leaves the header empty and loads no page.
     */
    private var archives: Archives? = null
    /**
     * `getInt` returns 0 when the key is missing, so this field also stays 0 without arguments.
     */
    private var supvId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the fragment is created without `newInstance`, `arguments` is null and both fields
        // keep their defaults.
        arguments?.let {
            // newInstance allows a null archive; the field then stays null.
            archives = it.getSerializable("archives") as Archives?
            supvId = it.getInt("supvId")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_supervise_room_archives, container, false)
    }

    override fun initListener() {

    }

    override fun initData() {

    }

    override fun onEventMessage(eventMessage: EventMessage) {

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        // `requireView()` throws if it is called before `onCreateView` or after the view is
        // destroyed.
        val webView = requireView().findViewById<WebView>(R.id.webView)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.blockNetworkImage = false
        // `mixedContentMode` exists only from API 21, so this guard keeps older devices from
        // calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        archives?.let {
            ImageLoader.loadImage(getHostActivity(), it.cons_header, requireView().findViewById<RoundedImageView>(R.id.iv_head))
            requireView().findViewById<TextView>(R.id.tv_name).text = it.arc_name
            // For example, `supvId` 7 and `arc_id` 3 give `...?token=<sid>&supv_id=7&arc_id=3`. A
            // missing holder or missing user info puts the text "null" in place of the token, and
            // no value is URL-encoded.
            webView.loadUrl(WebLinks.URL_SUPERVISION_CASE + "?token=" + UserInfoHolder.getInstance()?.userInfo?.sid + "&supv_id=" + supvId + "&arc_id=" + it.arc_id)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * This lets Java callers use `SuperviseArchivesFragment.newInstance(...)` without going
         * through `Companion`.
         */
        @JvmStatic
        fun newInstance(archives: Archives?, supvId: Int): SuperviseArchivesFragment =
                SuperviseArchivesFragment().apply {
                    arguments = Bundle().apply {
                        // These keys must match the ones `onCreate` reads, or the fields keep
                        // their defaults.
                        putSerializable("archives", archives)
                        putInt("supvId", supvId)
                    }
                }
    }
}
