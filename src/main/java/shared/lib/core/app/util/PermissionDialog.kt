package shared.lib.core.app.util

import android.content.Context
import client.core.module.common.widget.CommonDialog

/** Lists the permissions the app asks for; "允许" runs the granted listener, "拒绝" the denied one. */
class PermissionDialog(context: Context) : CommonDialog(context) {
    init {
        cancelable = false
    }

    fun setPermissions(permissions: List<String>) = setMessage(permissions.joinToString("\n") { it.substringAfterLast('.') })

    fun setOnGrantedListener(listener: () -> Unit) = setPositiveButton("允许") { listener() }

    fun setOnDeniedListener(listener: () -> Unit) = setNegativeButton("拒绝") { listener() }
}
