/*
 * Defines the supervision voice-room contract. One interface is a callback whose events each carry
 * a supvId. The other is a view that receives the supervising status, the join state and room
 * info, and that can be told to refresh the room or hide loading.
 */
package app.growup.contract

import common.config.base.BaseCallback
import common.config.base.BaseView
import com.fenvavex.psychologist.growup.bean.SupvVoiceRoomInfoDataBean

interface SuperviseContract {
    /**
     * Every callback carries supvId so a receiver can ignore events for a supervision it is not
     * showing.
     */
    interface SuperviseCallback: BaseCallback{
        fun requestSupvingStatus(supvId: Int, supvingStatus: Int)
        fun remindOnline(supvId: Int, consId: Int)
        fun loadRoomInfo(supvId: Int, todo: String)
        fun requestIntoGroup(supvId: Int, intoGroup: Int)
        fun endSupervise(supvId: Int)
    }

    interface SuperviseView: BaseView<Any>{
        fun setSupvingStatus(supvingStatus: Int)
        fun setIntoGroup(intoGroup: Int)
        /**
         * The room info is nullable, so an implementation must cope with no room data.
         */
        fun showSupvRoomInfo(supvVoiceRoomInfoDataBean: SupvVoiceRoomInfoDataBean?, todo: String)
        fun refreshRoom()
        override fun hideLoading()
    }

}
