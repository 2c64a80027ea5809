/*
 * The "my" tab shows the signed-in user's phone and code from UserInfoHolder and asks a
 * CertificationPresenter for the certification hours and the studio status. Each entry row opens a
 * screen or an H5 page. initView and initListener read requireView(), so they need the inflated
 * layout. initData builds the presenter that reports back through showCertificationDuration and
 * showConsStudioStatus. A USER_INFO_UPDATED event redraws the user fields.
 */
package com.fenvavex.psychologist.my.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.h5.links.UserInfoHolder
import app.h5.links.WebLinks
import app.multistate.fragment.MultiStateFragment
import app.phone.contract.CertificationContract
import app.phone.presenter.CertificationPresenter
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.event.EventMessage
import com.fenvavex.psychologist.event.EventTypes
import com.fenvavex.psychologist.my.bean.CertificationDurationDataBean
import com.fenvavex.psychologist.my.bean.ConsStudioStatuDataBean

/**
 * 主页"我的"标签: the user, the certification hours and the studio status, and the my screens.
 */
class MyFragment : MultiStateFragment(), CertificationContract.CertificationView, View.OnClickListener {
    /**
     * Each id gets this fragment as click listener in initListener, so an id added here also needs
     * a branch in onClick.
     */
    private val entries = intArrayOf(R.id.v_case_certificate, R.id.v_supv_certificate, R.id.v_my_visitor, R.id.v_feedback, R.id.v_exchange_phone, R.id.v_log_off, R.id.v_about_us)
    /**
     * Built in initData, and null until then, so the safe calls on it do nothing before that.
     */
    private var presenter: CertificationPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun initView() {
        showUser()
    }

    override fun initData() {
        presenter = CertificationPresenter(requireContext(), this)
        presenter?.fetchCertificationDuration()
        presenter?.fetchConsStudioStatus()
    }

    override fun initListener() {
        entries.forEach { requireView().findViewById<View>(it).setOnClickListener(this) }
    }

    private fun showUser() {
        // With no stored user both fields are set to null text and show empty.
        val user = UserInfoHolder.getInstance()?.userInfo
        requireView().findViewById<TextView>(R.id.tv_phone).text = user?.cons_phone
        requireView().findViewById<TextView>(R.id.tv_cons_code).text = user?.cons_code
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.v_case_certificate -> WebLinks.openProveCertificate(requireContext())
            R.id.v_supv_certificate -> WebLinks.openSupvCertification(requireContext())
            R.id.v_my_visitor -> MyVisitorListActivity.start(requireContext())
            R.id.v_feedback -> FeedBackActivity.launch(requireContext(), "1")
            R.id.v_exchange_phone -> ExchangePhoneActivity.start(requireContext())
            // Log-off is given the stored user's phone, or null when no user is stored.
            R.id.v_log_off -> LogOffActivity.start(requireContext(), UserInfoHolder.getInstance()?.userInfo?.cons_phone)
            R.id.v_about_us -> AboutUsActivity.start(requireContext())
        }
    }

    /**
     * Hours are whole numbers shown with 小时, so 12 becomes "12小时". A null reply leaves the
     * previous texts.
     */
    override fun showCertificationDuration(data: CertificationDurationDataBean?) {
        data?.let {
            requireView().findViewById<TextView>(R.id.tv_case_duration).text = "${it.case_duration}小时"
            requireView().findViewById<TextView>(R.id.tv_supv_duration).text = "${it.supv_duration}小时"
        }
    }

    override fun showConsStudioStatus(data: ConsStudioStatuDataBean?) {
        data?.let {
            // Only status 1 shows 已开通; any other value, 0 included, shows 未开通.
            requireView().findViewById<TextView>(R.id.tv_studio_status).text = if (it.studio_status == 1) "已开通" else "未开通"
        }
    }

    override fun attachPresenter(presenter: Any) {}

    override fun showMessage(msg: String) {
        showToast(msg)
    }

    override fun onEventMessage(eventMessage: EventMessage) {
        // Other event types are ignored.
        if (eventMessage.type == EventTypes.USER_INFO_UPDATED) showUser()
    }
}
