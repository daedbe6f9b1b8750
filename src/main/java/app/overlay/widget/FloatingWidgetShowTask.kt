package app.overlay.widget

import android.view.ViewGroup
import android.widget.TextView
import app.overlay.FloatingWidget
import client.core.module.common.util.ActivityStack
import java.lang.ref.WeakReference
import tech.telbebex.livechat.app.R

/** Puts the widget's view (a placeholder made on first use) on the current activity's content layout. */
class FloatingWidgetShowTask(private val widget: FloatingWidget) : Runnable {
    override fun run() {
        val activity = ActivityStack.currentActivity ?: return
        val contentLayout = widget.findContentLayout(activity) ?: return
        val view = widget.view ?: TextView(activity.applicationContext).apply {
            text = "客服"
            setBackgroundResource(R.color.colorPrimary)
            widget.view = this
        }
        (view.parent as? ViewGroup)?.removeView(view)
        contentLayout.addView(view, widget.layoutParams)
        widget.contentLayoutRef = WeakReference(contentLayout)
    }
}
