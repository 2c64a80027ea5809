package common.config.base

/**
 * The presenter side of a contract.
 */
interface BaseCallback {
    /**
     * Entry point that the screen calls to set the presenter going.
     */
    fun start()
}
