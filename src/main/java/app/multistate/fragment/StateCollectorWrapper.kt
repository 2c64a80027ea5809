package app.multistate.fragment

import com.zy.multistatepage.MultiState
import com.zy.multistatepage.StateCollector
import kotlin.jvm.internal.FunctionAdapter

/** Wraps a lambda as a [StateCollector]; equal to any other adapter that wraps the same function. */
class StateCollectorWrapper<T : MultiState>(private val callback: (T) -> Unit) : StateCollector<T>, FunctionAdapter {
    /**
     * Forwards every state to the lambda; behaviour is entirely the callback's.
     */
    override fun onMultiState(multiState: T) = callback(multiState)
    override fun getFunctionDelegate(): Function<*> = callback

    /**
     * Equal to a StateCollectorAdapter holding the same lambda; hashCode follows the same delegate
     * so hashed lookups agree.
     */
    override fun equals(other: Any?) = other is StateCollector<*> && other is FunctionAdapter && this.functionDelegate == other.functionDelegate
    override fun hashCode() = this.functionDelegate.hashCode()
}
