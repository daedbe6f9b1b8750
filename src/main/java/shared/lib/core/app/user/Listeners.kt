package shared.lib.core.app.user

import android.os.CountDownTimer
import client.core.module.common.widget.DialogButtonListener
import com.mob.secverify.PreVerifyCallback
import com.mob.secverify.VerifyCallback
import com.mob.secverify.VerifyException
import com.mob.secverify.VerifyResult
import shared.lib.core.app.util.ToastUtils
import tech.telbebex.livechat.app.user.SignInActivity

/** "去注册": sign-up goes through SMS login, whose code 5 opens the sign-up form. */
fun SignInRegisterListener(activity: SignInActivity) = DialogButtonListener { activity.switchToSmsLogin() }

/** "验证码登录" after a wrong password. */
fun SmsLoginListener(activity: SignInActivity, message: String) = SignInRegisterListener(activity)

/** "复制微信号": copies the support WeChat id that ends [message]. */
fun CopyWeChatListener(activity: SignInActivity, message: String) =
        DialogButtonListener { activity.copyWeChat(message.substringAfter("客服微信号：")) }

/** Buttons that only close their dialog. */
val RegisterCancelListener = DialogButtonListener {}
val SmsLoginCancelListener = RegisterCancelListener
val CopyWeChatCancelListener = RegisterCancelListener
val KeFuDialogConfirmListener = RegisterCancelListener

/** One-key login: pre-fetch, then the token, then sign-in (type 4) with it. */
class OneKeyPreVerifyCallback(private val activity: SignInActivity) : PreVerifyCallback, VerifyCallback {
    override fun onComplete() = activity.verifyOneKey()

    override fun onComplete(result: VerifyResult) = activity.viewModel.run {
        sigInRequest.type = 4
        sigInRequest.mobVerify = MobVerify(result.token)
        signIn()
    }

    override fun onFailure(e: VerifyException) = ToastUtils.show(e.message)
}

typealias OneKeyVerifyCallback = OneKeyPreVerifyCallback

/** Counts down on the get-code button, which stays disabled until the end. */
class SmsCountDownTimer(private val activity: SignInActivity, millis: Long, interval: Long) : CountDownTimer(millis, interval) {
    private val button get() = activity.binding.smsCodeButton

    override fun onTick(millisUntilFinished: Long) {
        button.isEnabled = false
        button.text = "${(millisUntilFinished + 999) / 1000}s"
    }

    override fun onFinish() {
        button.isEnabled = true
        button.text = "获取验证码"
        activity.smsCountDownTimer = null
    }
}
