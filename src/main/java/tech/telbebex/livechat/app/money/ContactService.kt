package tech.telbebex.livechat.app.money

import livechat.common.app.core.util.Navigator
import tech.telbebex.livechat.app.app.AppData

/** Reaches customer service: the config's support page in the in-app H5 page. */
object ContactService {
    fun contact() = Navigator.openH5(AppData.appConfig!!.kefuUrl, "联系客服")
}
