/*
 * Receives WeChat SDK callbacks. handleIntent passes WeChat's answer to onResp, which turns an
 * auth response into an app-only "WeChatSignIn" broadcast carrying the code, then closes.
 */
package tech.telbebex.livechat.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import tech.telbebex.livechat.app.api.WeChat

/** WeChat's answer: an auth code goes to the sign-in screen as the "WeChatSignIn" broadcast. */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishes at once when the intent is not one WeChat can handle.
        if (!WeChat.api().handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            // setPackage limits delivery to this app's receivers.
            sendBroadcast(Intent("WeChatSignIn").putExtra("WeChatCode", resp.code).setPackage(packageName))
        }
        finish()
    }
}
