package client.core.module.common.base

import androidx.lifecycle.ViewModel

/** The shared BaseActivity under the main screen's names. */
abstract class BaseActivity<VM : ViewModel, B : Any> : shared.lib.core.app.base.BaseActivity<VM, B>() {
    abstract fun layoutId(): Int

    abstract fun viewModelClass(): Class<VM>

    override fun getLayoutId() = layoutId()

    override fun getViewModelClass() = viewModelClass()

    override fun initData() {}

    fun binding() = binding

    fun viewModel() = viewModel
}
