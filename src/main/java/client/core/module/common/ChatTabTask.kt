package client.core.module.common

import client.core.module.common.message.UnreadCounter
import tech.telbebex.livechat.app.api.Api
import tech.telbebex.livechat.app.api.Response

/** The chat tab's work, run off the main thread: reloads the unread count from the server. [arg] is not used. */
class ChatTabTask(arg: Any?) : Runnable {
    override fun run() {
        val response: Response<Long> = Api.post("/message/unread", null, Long::class.javaObjectType)
        if (response.isSuccess) UnreadCounter.unreadCount.postValue(response.data)
    }
}
