package client.core.module.common.widget.gallery

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

/** The full-screen gallery over the main screen: show() opens it on an item's content, BACK closes it. */
class GalleryView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun show(index: Int, items: List<GalleryItem>, mode: Int) {
        text = items[index].message.content
        visibility = View.VISIBLE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        visibility = View.GONE
        return true
    }
}
