package shared.lib.core.app.listener

/** Copies a support WeChat id. */
interface WeChatCopyListener {
    fun copyWeChat(wechat: String)
}
