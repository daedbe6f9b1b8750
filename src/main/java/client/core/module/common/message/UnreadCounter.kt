package client.core.module.common.message

import androidx.lifecycle.MutableLiveData

/** The current user's unread message count, the chat tab's badge. */
object UnreadCounter {
    val unreadCount = MutableLiveData<Long>()
}
