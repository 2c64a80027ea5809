package app.growup.contract

import common.config.base.BaseCallback
import common.config.base.BaseView
import com.fenvavex.psychologist.growup.bean.SupvVoiceRoomInfoDataBean

interface SuperviseContract {
    /**
     * Every callback carries supv_id so a receiver can ignore events for a supervision it is not
     * showing.
     */
    interface SuperviseCallback: BaseCallback{
        fun showSupvingStatus(supv_id: Int, supving_status: Int)
        fun showConsStatus(supv_id: Int, cons_id: Int)
        fun showSupvTodo(supv_id: Int, todo: String)
        fun showIntoGroup(supv_id: Int, into_group: Int)
        fun showGroupState(supv_id: Int)
    }

    interface SuperviseView: BaseView<Any>{
        fun setSupvingStatus(supving_status: Int)
        fun setIntoGroup(into_group: Int)
        fun showSupvRoomInfo(supvVoiceRoomInfoDataBean: SupvVoiceRoomInfoDataBean?, todo: String)
        fun refreshRoom()
        override fun hideLoading()
    }

}
