package livechat.common.app.core.money

import client.core.module.common.widget.CommonDialog
import client.core.module.common.widget.DialogButtonListener

/** A dialog button that only closes its dialog. */
object DismissAction : DialogButtonListener {
    override fun onClick(dialog: CommonDialog) = dialog.dismiss()
}
