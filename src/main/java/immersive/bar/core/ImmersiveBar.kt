package immersive.bar.core

import android.app.Activity
import android.graphics.Color
import android.view.View

/** Lays the screen under a transparent status bar, with dark status bar icons when [darkFont]. */
object ImmersiveBar {
    fun setup(activity: Activity, darkFont: Boolean) {
        val window = activity.window
        window.statusBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (darkFont) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags
    }
}
