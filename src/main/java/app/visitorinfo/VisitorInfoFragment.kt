/*
 * Shows one visitor's profile. newInstance stores a VisitorBean as a serializable argument under
 * "visitor", onCreate reads it back into visitorInfo, onCreateView inflates the layout, and
 * initData copies its name, gender, birthday, education and phone into TextViews. If no bean was
 * passed, visitorInfo stays null and initData leaves every view untouched. The event, view and
 * listener hooks do nothing here.
 */
package app.visitorinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.config.AppIds
import com.fenvavex.psychologist.event.EventMessage
import app.h5.links.AppConfig
import app.multistate.fragment.MultiStateFragment
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.my.bean.VisitorBean

class VisitorInfoFragment : MultiStateFragment() {

    private var visitorInfo: VisitorBean? = null
    override fun onEventMessage(eventMessage: EventMessage) {
    }

    override fun initView() {

    }

    override fun initListener() {
    }

    /**
     * requireView throws when no view exists, so this must run after onCreateView.
     */
    override fun initData() {
        visitorInfo?.let {
            requireView().findViewById<TextView>(AppIds.ViewIds.tvUserName)
                .text = it.user_name
            // Only code 1 shows 男; any other value, including 0, shows 女.
            if (it.user_gender == 1) {
                requireView().findViewById<TextView>(AppIds.ViewIds.tvUserGender).text = "男"
            } else {
                requireView().findViewById<TextView>(AppIds.ViewIds.tvUserGender).text = "女"
            }

            requireView().findViewById<TextView>(AppIds.ViewIds.tvUserBirthday)
                .text = it.user_birthday

            // Education codes start at 1; any code outside the list shows "未知"
            try {
                // Code 1 reads educationList[0]; code 0 gives index -1, which throws and falls
                // back.
                requireView().findViewById<TextView>(AppIds.ViewIds.tvUserEducation)
                    .text = AppConfig.educationList[it.user_education - 1]
            } catch (e: Exception) {
                requireView().findViewById<TextView>(AppIds.ViewIds.tvUserEducation)
                    .text = "未知"
            }
            requireView().findViewById<TextView>(AppIds.ViewIds.tvUserPhone)
                .text = it.user_phone
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match the one newInstance uses; a missing entry casts to null.
            visitorInfo = it.getSerializable("visitor") as VisitorBean?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_visitor_info, container, false)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            bean: VisitorBean?
        ) = VisitorInfoFragment().apply {
            arguments = Bundle().apply {
                // A null bean is allowed and leaves the fields empty.
                putSerializable("visitor", bean)
            }
        }
    }
}
