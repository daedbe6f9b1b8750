package livechat.common.app.core.base

import androidx.lifecycle.ViewModel
import shared.lib.core.app.base.BaseActivity

/** The shared BaseActivity under the deposit screens' names: initView() runs as initData(). */
abstract class BaseVmActivity<VM : ViewModel, B : Any> : BaseActivity<VM, B>() {
    abstract fun initView()

    override fun initData() = initView()
}
