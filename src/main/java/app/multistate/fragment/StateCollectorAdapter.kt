package app.multistate.fragment

import com.zy.multistatepage.MultiState
import com.zy.multistatepage.StateCollector
import kotlin.jvm.internal.FunctionAdapter

/** Wraps a lambda as a [StateCollector]; equal to any other adapter that wraps the same function. */
class StateCollectorAdapter<T : MultiState>(private val callback: (T) -> Unit) : StateCollector<T>, FunctionAdapter {
    /**
     * Exposing the lambda lets equals and hashCode compare the wrapped function rather than the
     * wrapper, so two adapters around one lambda match.
     */
    override fun getFunctionDelegate(): Function<*> = callback
    override fun onMultiState(multiState: T) = callback(multiState)

    /**
     * Also matches a StateCollectorWrapper around the same lambda, since only the delegate is
     * compared.
     */
    override fun equals(other: Any?) = other is StateCollector<*> && other is FunctionAdapter && this.functionDelegate == other.functionDelegate
    override fun hashCode() = this.functionDelegate.hashCode()
}
