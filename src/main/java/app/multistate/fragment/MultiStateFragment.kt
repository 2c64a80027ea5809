package app.multistate.fragment

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.fenvavex.psychologist.event.EventMessage
import com.zy.multistatepage.state.SuccessState
import app.ui.multistate.EmptyStateProvider
import app.ui.multistate.ErrorState
import app.ui.multistate.LoadingState
import app.ui.multistate.NoNetworkStateProvider
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zy.multistatepage.MultiStateContainer
import common.config.BaseFragment

abstract class MultiStateFragment : BaseFragment() {

    fun MultiStateContainer.showEmpty(
        callBack: (EmptyStateProvider) -> Unit = DefaultEmptyCallback
    ) {
        show(EmptyStateProvider::class.java, true, StateCollectorWrapper(EmptyCallbackWrapper(callBack)))
    }

    fun MultiStateContainer.showError(
        callBack: (ErrorState) -> Unit = DefaultErrorCallback
    ) {
        show(ErrorState::class.java, true, StateCollectorWrapper(ErrorCallbackWrapper(callBack)))
    }

    fun MultiStateContainer.showLoading(
        callBack: (LoadingState) -> Unit = DefaultLoadingCallback
    ) {
        show(LoadingState::class.java, true, StateCollectorWrapper(LoadingCallbackWrapper(callBack)))
    }

    fun MultiStateContainer.showNoNetwork(
        callBack: (NoNetworkStateProvider) -> Unit = DefaultNoNetworkCallback
    ) {
        show(NoNetworkStateProvider::class.java, true, StateCollectorWrapper(NoNetworkCallbackWrapper(callBack)))
    }

    fun MultiStateContainer.showSuccess(
        callBack: (SuccessState) -> Unit = DefaultSuccessCallback
    ) {
        show(SuccessState::class.java, true, StateCollectorWrapper(SuccessCallbackWrapper(callBack)))
    }

    /**
     * Delegates invoke to the given lambda with `by`, so calling the wrapper runs the callback
     * unchanged.
     */
    private class EmptyCallbackWrapper(private val callback: (EmptyStateProvider) -> Unit) :
        (EmptyStateProvider) -> Unit by callback

    /**
     * The default does nothing, so showEmpty() with no argument only switches the state.
     */
    private object DefaultEmptyCallback : (EmptyStateProvider) -> Unit {
        override fun invoke(state: EmptyStateProvider) {
            // Default empty callback
        }
    }

    private class ErrorCallbackWrapper(private val callback: (ErrorState) -> Unit) :
        (ErrorState) -> Unit by callback

    /**
     * No-op default for showError().
     */
    private object DefaultErrorCallback : (ErrorState) -> Unit {
        override fun invoke(state: ErrorState) {
            // Default error callback
        }
    }

    private class LoadingCallbackWrapper(private val callback: (LoadingState) -> Unit) :
        (LoadingState) -> Unit by callback

    /**
     * No-op default for showLoading().
     */
    private object DefaultLoadingCallback : (LoadingState) -> Unit {
        override fun invoke(state: LoadingState) {
            // Default loading callback
        }
    }

    private class NoNetworkCallbackWrapper(private val callback: (NoNetworkStateProvider) -> Unit) :
        (NoNetworkStateProvider) -> Unit by callback

    /**
     * No-op default for showNoNetwork().
     */
    private object DefaultNoNetworkCallback : (NoNetworkStateProvider) -> Unit {
        override fun invoke(state: NoNetworkStateProvider) {
            // Default no network callback
        }
    }

    private class SuccessCallbackWrapper(private val callback: (SuccessState) -> Unit) :
        (SuccessState) -> Unit by callback

    /**
     * No-op default for showSuccess().
     */
    private object DefaultSuccessCallback : (SuccessState) -> Unit {
        override fun invoke(state: SuccessState) {
            // Default success callback
        }
    }

    /**
     * Returns true when the view is null, its text is null, or the text is "".
     */
    protected fun isEditTextEmpty(editText: EditText?): Boolean {
        return editText?.text?.toString().isNullOrEmpty()
    }

    /**
     * Same rule as isEditTextEmpty: a null view counts as empty.
     */
    protected fun isTextViewEmpty(textView: TextView?): Boolean {
        return textView?.text?.toString().isNullOrEmpty()
    }

    /**
     * Observes event messages posted on LiveEventBus and forwards them to [onEventMessage].
     */
    protected fun observeEventMessages() {
        // The key "eventMessage" must match the one in postEventMessage, or messages never arrive
        // here. The observer is bound to the view's lifecycle, so a recreated view does not add a
        // second one.
        LiveEventBus.get("eventMessage", EventMessage::class.java).observe(viewLifecycleOwner, object : Observer<EventMessage> {
            override fun onChanged(value: EventMessage) {
                onEventMessage(value)
            }
        })
    }

    /**
     * Handles an event message received via LiveEventBus.
     */
    protected abstract fun onEventMessage(eventMessage: EventMessage)

    /**
     * Posts an event message via LiveEventBus.
     */
    protected fun postEventMessage(eventMessage: EventMessage) {
        // Posts as EventMessage on the same key that observeEventMessages reads.
        LiveEventBus.get<EventMessage>("eventMessage").post(eventMessage)
    }

    /**
     * Order matters: views are set up before data loads, and listeners attach after both. Event
     * observation starts last, so onEventMessage never runs before initView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initListener()
        observeEventMessages()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
