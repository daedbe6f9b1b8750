package tech.telbebex.livechat.app.api

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import tech.telbebex.livechat.app.app.AppData
import tech.telbebex.livechat.app.app.MyApp

/** The WeChat SDK calls of the app, with the app id from the config. */
object WeChat {
    fun api() = WXAPIFactory.createWXAPI(MyApp.instance, AppData.appConfig?.weChatAppId)

    fun launchMiniProgram(userName: String, path: String) {
        api().sendReq(WXLaunchMiniProgram.Req().apply {
            this.userName = userName
            this.path = path
        })
    }
}
