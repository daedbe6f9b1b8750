package shared.lib.core.app.adapter

/** Rows of support WeChat ids whose copy buttons call the WeChatCopyListener handed in as handler. */
typealias KeFuWeChatAdapter = livechat.common.app.core.adapter.BindingAdapter<String>
