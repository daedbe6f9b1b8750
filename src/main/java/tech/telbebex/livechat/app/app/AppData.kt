package tech.telbebex.livechat.app.app

import tech.telbebex.livechat.app.api.user.User

class StartExtra(val type: Int, val json: String?)

class MobConfig(val enable: Boolean, val appKey: String, val appSecret: String)

/** kefuUrl is the support page that ContactService opens. */
class AppConfig(val keFuWeChats: List<String>, val mobConfig: MobConfig?, val kefuUrl: String, val weChatAppId: String)

/** What the app holds while it runs. */
object AppData {
    /** The server; the "livechat.server" system property points it elsewhere. */
    var serverUrl: String = System.getProperty("livechat.server", "http://localhost:8765")
    var appConfig: AppConfig? = null
    var currentUser: User? = null
    var startExtra: StartExtra? = null
    var notificationContent = ""
    var baiduPushChannelId = ""
}
