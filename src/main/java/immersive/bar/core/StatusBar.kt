package immersive.bar.core

import android.app.Activity
import android.graphics.Color
import android.view.View

/** The status bar: transparent or not, with dark icons over a light page or light ones. */
object StatusBar {
    fun setTransparent(activity: Activity, transparent: Boolean) {
        if (transparent) activity.window.statusBarColor = Color.TRANSPARENT
    }

    fun darkFont(activity: Activity) = lightStatusBar(activity, true)

    fun lightFont(activity: Activity) = lightStatusBar(activity, false)

    private fun lightStatusBar(activity: Activity, light: Boolean) = activity.window.decorView.run {
        val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        systemUiVisibility = if (light) systemUiVisibility or flag else systemUiVisibility and flag.inv()
    }
}
