package app.phone.contract

import com.fenvavex.psychologist.my.bean.CertificationDurationDataBean
import com.fenvavex.psychologist.my.bean.ConsStudioStatuDataBean
import common.config.base.BaseCallback
import common.config.base.BaseView

/**
 * Contract pairing the my tab with its presenter: the certification duration and the studio
 * status, each handed to the view as parsed.
 */
interface CertificationContract {
    interface CertificationView : BaseView<Any> {
        /**
         * Both methods get the parsed data as is, so the view must handle null.
         */
        fun showCertificationDuration(data: CertificationDurationDataBean?)
        fun showConsStudioStatus(data: ConsStudioStatuDataBean?)
    }

    interface CertificationActions : BaseCallback {
        fun fetchCertificationDuration()
        fun fetchConsStudioStatus()
    }
}
