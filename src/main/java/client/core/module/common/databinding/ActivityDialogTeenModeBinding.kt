package client.core.module.common.databinding

import android.view.LayoutInflater
import android.widget.TextView
import client.core.module.common.me.TeenModeDialog
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.api.user.User

/** Binding of activity_dialog_teen_mode: the teen-mode notice under the user's nickname. */
class ActivityDialogTeenModeBinding(val root: TextView) {
    /** Nothing in the dialog calls the handler. */
    fun setHandler(handler: TeenModeDialog) = Unit

    fun setUser(user: User?) {
        root.text = "${user?.nickname}\n青少年模式已开启"
    }

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityDialogTeenModeBinding(inflater.inflate(R.layout.activity_dialog_teen_mode, null) as TextView)
    }
}
