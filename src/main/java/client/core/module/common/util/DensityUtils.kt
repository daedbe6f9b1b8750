package client.core.module.common.util

import client.core.module.common.app.global.AppContext

object DensityUtils {
    fun dp2px(dp: Int): Int = (dp * AppContext.get().resources.displayMetrics.density + 0.5f).toInt()
}
