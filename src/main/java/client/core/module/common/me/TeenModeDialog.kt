package client.core.module.common.me

import android.content.Context
import client.core.module.common.widget.CommonDialog

/** The teen-mode dialog over the main screen; [current] is the one showing now. */
class TeenModeDialog(val context: Context) {
    var dialog: CommonDialog? = null

    companion object {
        var current: TeenModeDialog? = null
    }
}
