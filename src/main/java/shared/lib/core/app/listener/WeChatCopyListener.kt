package shared.lib.core.app.listener

import livechat.common.app.core.callback.WechatCopyCallback

/** Copies a support WeChat id; as a WechatCopyCallback it serves the rows of KeFuWeChatAdapter. */
interface WeChatCopyListener : WechatCopyCallback {
    fun copyWeChat(wechat: String)

    override fun copyWechat(wechat: String) = copyWeChat(wechat)
}
