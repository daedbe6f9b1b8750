package client.core.module.common.databinding

import android.view.View
import android.widget.TextView
import client.core.module.common.widget.gallery.GalleryView
import tech.telbebex.livechat.app.R

/** Binding of activity_main: the gallery and the chat tab's unread badge (hidden when its text is null). */
class ActivityMainBinding(root: View) {
    val galleryView = root.findViewById<GalleryView>(R.id.galleryView)
    private val unreadBadge = root.findViewById<TextView>(R.id.unreadBadge)

    fun setUnreadCount(text: String?) {
        unreadBadge.text = text
        unreadBadge.visibility = if (text == null) View.GONE else View.VISIBLE
    }
}
