package livechat.common.app.core.callback

/** Copies a support WeChat id picked in a list. */
interface WechatCopyCallback {
    fun copyWechat(wechat: String)
}
