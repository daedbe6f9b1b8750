package client.core.module.common.util

import android.content.Intent
import client.core.module.common.app.global.AppContext

/** Opens the call screen for a call given as the server's JSON. */
object CallManager {
    fun launchCall(type: Int, json: String?, incoming: Boolean) = AppContext.get().startActivity(
        Intent(AppContext.get(), CallActivity::class.java).putExtra("type", type).putExtra("json", json)
            .putExtra("incoming", incoming).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}
