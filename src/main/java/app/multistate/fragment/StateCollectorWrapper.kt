package app.multistate.fragment

import app.statepage.core.MultiState
import app.statepage.core.StateCollector
import kotlin.jvm.internal.FunctionAdapter

/** Wraps a lambda as a [StateCollector]; equal to any other adapter that wraps the same function. */
class StateCollectorWrapper(private val callback: (MultiState) -> Unit) : StateCollector, FunctionAdapter {
    /**
     * Forwards every state to the lambda; behaviour is entirely the callback's.
     */
    override fun onMultiState(multiState: MultiState) = callback(multiState)
    override val functionDelegate: Function<*> get() = callback

    /**
     * Equal to a StateCollectorAdapter holding the same lambda; hashCode follows the same delegate
     * so hashed lookups agree.
     */
    override fun equals(other: Any?) = other is StateCollector && other is FunctionAdapter && this.functionDelegate == other.functionDelegate
    override fun hashCode() = this.functionDelegate.hashCode()
}
