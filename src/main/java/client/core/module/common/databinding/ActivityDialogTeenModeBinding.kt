package client.core.module.common.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import client.core.module.common.me.TeenModeDialog
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.api.user.User

/** Binding of activity_dialog_teen_mode: the user's nickname under the teen-mode notice. */
class ActivityDialogTeenModeBinding(val root: View) {
    private val nickname = root.findViewById<TextView>(R.id.teenModeNickname)

    /** Kept like a data-binding variable; the layout has no control that calls it. */
    private var handler: TeenModeDialog? = null

    fun setHandler(handler: TeenModeDialog) {
        this.handler = handler
    }

    fun setUser(user: User?) {
        nickname.text = user?.nickname
    }

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityDialogTeenModeBinding(inflater.inflate(R.layout.activity_dialog_teen_mode, null))
    }
}
