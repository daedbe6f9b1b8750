package shared.lib.core.app.adapter

import client.core.module.common.util.ActivityStack
import com.tencent.tauth.IUiListener
import org.json.JSONObject
import tech.telbebex.livechat.app.user.SignInActivity
import timber.log.Timber

/** QQ's login result: signs the current sign-in screen in with the QQ account. */
class QqUiListener : IUiListener {
    override fun onComplete(response: Any?) {
        val json = response as JSONObject
        (ActivityStack.currentActivity as SignInActivity).viewModel.signInWithQQ(json.getString("openid"),
                json.getString("access_token"))
    }

    override fun onCancel() = Timber.w("QQ登录取消")
}
