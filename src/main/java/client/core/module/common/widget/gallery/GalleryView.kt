package client.core.module.common.widget.gallery

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A full-screen gallery over the page: show() opens it on one item's content, BACK closes it.
 * It has a single way of showing, so the mode is not used.
 */
class GalleryView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val content = TextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun show(index: Int, items: List<GalleryItem>, mode: Int) {
        content.text = items[index].message.content
        visibility = View.VISIBLE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && visibility == View.VISIBLE) {
            visibility = View.GONE
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
