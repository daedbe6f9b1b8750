package p.a.a.g_2

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import tech.telbebex.livechat.app.R

/** The status bar: i makes it transparent over the page or gives it the primary colour; a and b set its icons. */
object a {
    private const val LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

    @JvmStatic
    fun i(activity: Activity, transparent: Boolean) {
        val decorView = activity.window.decorView
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (transparent) flags or LAYOUT_FLAGS else flags and LAYOUT_FLAGS.inv()
        activity.window.statusBarColor =
            if (transparent) Color.TRANSPARENT else ContextCompat.getColor(activity, R.color.colorPrimary)
    }

    /** Dark icons, for a light page. */
    @JvmStatic
    fun a(activity: Activity) = setLightStatusBar(activity, true)

    /** Light icons, for a dark page. */
    @JvmStatic
    fun b(activity: Activity) = setLightStatusBar(activity, false)

    private fun setLightStatusBar(activity: Activity, light: Boolean) {
        val decorView = activity.window.decorView
        val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility =
            if (light) decorView.systemUiVisibility or flag else decorView.systemUiVisibility and flag.inv()
    }
}
