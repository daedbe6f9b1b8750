package livechat.common.app.core.dialog

import android.content.Context
import client.core.module.common.widget.CommonDialog
import client.core.module.common.widget.DialogButtonListener

/** The app's common dialog under the button names the deposit screen uses. */
class TipDialog(context: Context) : CommonDialog(context) {
    fun setPositive(text: String, action: DialogButtonListener) = setPositiveButton(text, action)

    fun setConfirm(action: () -> Unit) = setPositiveButton(listener = { action() })

    fun setCancel(action: () -> Unit) = setNegativeButton(listener = { action() })
}
