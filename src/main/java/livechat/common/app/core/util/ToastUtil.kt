package livechat.common.app.core.util

import client.core.module.common.util.UiUtils

object ToastUtil {
    fun show(message: String) = UiUtils.toast(message)
}
