package immersive.bar.core

import android.app.Activity

/** A transparent status bar, with dark icons when [darkFont]. */
object ImmersiveBar {
    fun setup(activity: Activity, darkFont: Boolean) {
        StatusBar.setTransparent(activity, true)
        if (darkFont) StatusBar.darkFont(activity) else StatusBar.lightFont(activity)
    }
}
