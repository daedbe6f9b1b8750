package livechat.common.app.core.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import tech.telbebex.livechat.app.R

/**
 * The nav bar (layout_nav_bar) of a screen: title [center], [rightText] running [rightClickEvent]
 * when tapped, and the back image, shown with [showLeftImg], finishing the screen.
 */
class NavConfig(
    val center: String,
    val rightText: String? = null,
    val rightClickEvent: (() -> Unit)? = null,
    val showLeftImg: Boolean = true
) {
    fun bind(root: View) {
        root.findViewById<TextView>(R.id.navTitle).text = center
        root.findViewById<TextView>(R.id.navRight).apply {
            text = rightText
            setOnClickListener { rightClickEvent?.invoke() }
        }
        root.findViewById<View>(R.id.navBack).apply {
            visibility = if (showLeftImg) View.VISIBLE else View.GONE
            setOnClickListener { (root.context as Activity).finish() }
        }
    }
}
