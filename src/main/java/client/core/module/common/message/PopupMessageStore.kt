package client.core.module.common.message

import client.core.module.common.util.GsonUtils
import tech.telbebex.livechat.app.api.chat.PopupMessage
import tech.telbebex.livechat.app.app.MyApp

/** The current user's popup messages, saved as a JSON list under "spPopupMessage:<userId>". */
object PopupMessageStore {
    var messages = ArrayList<PopupMessage>()

    fun save(userId: Long, list: List<PopupMessage>) =
        MyApp.prefs().edit().putString("spPopupMessage:$userId", GsonUtils.toJson(list)).apply()
}
