package immersive.bar.core

import android.app.Activity
import p.a.a.g_2.a

/** Lays the screen under a transparent status bar, with dark status bar icons when [darkFont]. */
object ImmersiveBar {
    fun setup(activity: Activity, darkFont: Boolean) {
        a.i(activity, true)
        if (darkFont) a.a(activity) else a.b(activity)
    }
}
