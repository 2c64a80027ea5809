/*
 * Groups two view contracts: one signals that loading has finished, the other receives room data,
 * which may be null.
 */
package app.consulting.view

import com.fenvavex.psychologist.workbench.bean.ConsultingRoomDataBean

import common.config.base.BaseCallback
import common.config.base.BaseView

interface ConsultingContract {

    interface LoadView: BaseCallback {

        fun onLoadComplete()

    }

    interface RoomDataCallback: BaseView<Any> {

        fun onRoomDataLoaded(bean: ConsultingRoomDataBean?)

    }

}
