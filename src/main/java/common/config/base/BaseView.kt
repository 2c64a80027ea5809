package common.config.base

/**
 * The screen side of a contract; T is the presenter type.
 */
interface BaseView<T> {
    fun attachPresenter(presenter: T)

    /**
     * The loading hooks do nothing by default, so screens without a spinner need not override
     * them.
     */
    fun showLoading() {}

    fun hideLoading() {}

    fun showMessage(msg: String)
}
