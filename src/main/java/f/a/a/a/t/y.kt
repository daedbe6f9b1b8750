package f.a.a.a.t

import client.core.module.common.app.global.AppContext

/** Screen units. */
object y {
    /** [dp] in pixels. */
    @JvmStatic
    fun a(dp: Int): Int = (dp * AppContext.get().resources.displayMetrics.density + 0.5f).toInt()
}
