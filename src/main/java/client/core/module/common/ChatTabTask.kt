package client.core.module.common

import android.os.Handler
import android.os.Looper
import client.core.module.common.message.UnreadCounter
import tech.telbebex.livechat.app.api.Api
import tech.telbebex.livechat.app.api.Response

/** The chat tab's work, run off the main thread: reloads the unread count from the server. */
class ChatTabTask(arg: Any?) : Runnable {
    override fun run() {
        val response: Response<Long> = Api.post("/message/unread", null, Long::class.javaObjectType)
        // Not postValue: after one dropped post (a test's looper reset) it never posts again.
        if (response.isSuccess) Handler(Looper.getMainLooper()).post { UnreadCounter.unreadCount.value = response.data }
    }
}
