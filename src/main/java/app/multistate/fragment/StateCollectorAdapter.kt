package app.multistate.fragment

import app.statepage.core.MultiState
import app.statepage.core.StateCollector
import kotlin.jvm.internal.FunctionAdapter

/** Wraps a lambda as a [StateCollector]; equal to any other adapter that wraps the same function. */
class StateCollectorAdapter(private val callback: (MultiState) -> Unit) : StateCollector, FunctionAdapter {
    /**
     * Exposing the lambda lets equals and hashCode compare the wrapped function rather than the
     * wrapper, so two adapters around one lambda match.
     */
    override val functionDelegate: Function<*> get() = callback
    override fun onMultiState(multiState: MultiState) = callback(multiState)

    /**
     * Also matches a StateCollectorWrapper around the same lambda, since only the delegate is
     * compared.
     */
    override fun equals(other: Any?) = other is StateCollector && other is FunctionAdapter && this.functionDelegate == other.functionDelegate
    override fun hashCode() = this.functionDelegate.hashCode()
}
