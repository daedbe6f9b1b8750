/*
 * Holds placement and state for a floating overlay view anchored to an activity's content
 * FrameLayout. Construction builds bottom-end wrap-content layout params, and a volatile companion
 * field holds a shared instance. findContentLayout looks up the content container, returning null
 * on failure, while getContentLayout reads only the weak reference that callers set in
 * contentLayoutRef.
 */
package app.overlay

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import client.core.module.common.util.DensityUtils
import java.lang.ref.WeakReference

class FloatingWidget {

        lateinit var layoutParams: ViewGroup.LayoutParams
        var view:View? = null

        /**
         * Weak reference, so holding the layout does not keep the activity's views alive; the
         * referent may be cleared.
         */
        var contentLayoutRef: WeakReference<FrameLayout?>? = null

        var callback: OverlayCallback? = null

        init {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM or Gravity.END
                // Keeps the existing left and top margins and sets the end and bottom margins from
                // DensityUtils.dp2px(10) and dp2px(80).
                setMargins(
                    leftMargin, topMargin, DensityUtils.dp2px(10), DensityUtils.dp2px(80))
            }
        }

        fun findContentLayout(act: Activity): FrameLayout?{
            return try {
                val window: Window = act.window
                val windowDecorView: View = window.decorView
                // A missing content view or a non-FrameLayout one makes the cast throw, which the
                // catch turns into null.
                windowDecorView.findViewById<View>(android.R.id.content) as FrameLayout
            }catch (e:Exception){
                e.printStackTrace()
                null
            }
        }

        fun getContentLayout(): FrameLayout? {
            // Returns null both when no reference was set and when the referent has been
            // collected.
            return if (contentLayoutRef == null) null else
                contentLayoutRef?.get()
        }

        companion object {
            @Volatile
            var instance: FloatingWidget? = null

        }

}
