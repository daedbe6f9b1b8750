package client.core.module.common.widget

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import tech.telbebex.livechat.app.R

/** What a dialog button does when tapped. */
fun interface DialogButtonListener {
    fun onClick(dialog: CommonDialog)
}

/** A dialog with a title, message or view and two buttons; a tap closes it (unless persistent), then runs the listener. */
open class CommonDialog(val context: Context) {
    private val dialog = Dialog(context)
    private val content: View = LayoutInflater.from(context).inflate(R.layout.dialog_common, null)
    var persistent = false
    var cancelable: Boolean = true
        set(value) {
            field = value
            dialog.setCancelable(value)
        }

    init {
        dialog.setContentView(content)
        cancelable = true
    }

    fun setBackground(drawable: Drawable) = dialog.window?.setBackgroundDrawable(drawable)

    /** Replaces the whole content with [view]. */
    fun setContentView(view: View) = dialog.setContentView(view)

    fun setTitle(title: String) = show(R.id.dialogTitle, title)

    fun setMessage(message: String) = show(R.id.dialogMessage, message)

    fun setView(view: View) = content.findViewById<FrameLayout>(R.id.dialogView).addView(view)

    fun setPositiveButton(text: String = "确定", listener: DialogButtonListener) = button(R.id.dialogPositive, text, listener)

    fun setNegativeButton(text: String = "取消", listener: DialogButtonListener) = button(R.id.dialogNegative, text, listener)

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    private fun show(id: Int, text: String) = content.findViewById<TextView>(id).apply {
        this.text = text
        visibility = View.VISIBLE
    }

    private fun button(id: Int, text: String, listener: DialogButtonListener) {
        show(id, text).setOnClickListener {
            if (!persistent) dismiss()
            listener.onClick(this)
        }
    }
}
