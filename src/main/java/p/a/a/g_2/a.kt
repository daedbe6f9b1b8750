package p.a.a.g_2

import android.app.Activity
import android.graphics.Color
import android.view.View

/** The status bar: i makes it transparent; a gives it dark icons (light page), b light ones. */
object a {
    fun i(activity: Activity, transparent: Boolean) {
        if (transparent) activity.window.statusBarColor = Color.TRANSPARENT
    }

    fun a(activity: Activity) = lightIcons(activity, true)

    fun b(activity: Activity) = lightIcons(activity, false)

    private fun lightIcons(activity: Activity, dark: Boolean) = activity.window.decorView.run {
        val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        systemUiVisibility = if (dark) systemUiVisibility or flag else systemUiVisibility and flag.inv()
    }
}
