package shared.lib.core.app.user

import client.core.module.common.widget.CommonDialog
import client.core.module.common.widget.DialogButtonListener
import com.mob.secverify.PreVerifyCallback
import com.mob.secverify.VerifyCallback
import com.mob.secverify.VerifyException
import com.mob.secverify.VerifyResult
import shared.lib.core.app.util.ToastUtils
import tech.telbebex.livechat.app.user.SignInActivity

/** "去注册": an unknown account signs up through SMS login, whose code 5 opens the sign-up form. */
class SignInRegisterListener(private val activity: SignInActivity) : DialogButtonListener {
    override fun onClick(dialog: CommonDialog) = activity.switchToSmsLogin()
}

/** "验证码登录" after a wrong password; [message] is the text the dialog showed. */
class SmsLoginListener(private val activity: SignInActivity, val message: String) : DialogButtonListener {
    override fun onClick(dialog: CommonDialog) = activity.switchToSmsLogin()
}

/** "复制微信号": copies the support WeChat id that ends [message]. */
class CopyWeChatListener(private val activity: SignInActivity, private val message: String) : DialogButtonListener {
    override fun onClick(dialog: CommonDialog) = activity.copyWeChat(message.substringAfter("客服微信号："))
}

/** Closes the dialog. */
open class DismissListener : DialogButtonListener {
    override fun onClick(dialog: CommonDialog) = dialog.dismiss()
}

object RegisterCancelListener : DismissListener()

object SmsLoginCancelListener : DismissListener()

object CopyWeChatCancelListener : DismissListener()

object KeFuDialogConfirmListener : DismissListener()

/** One-key login: once the number is pre-fetched, asks for the token. */
class OneKeyPreVerifyCallback(private val activity: SignInActivity) : PreVerifyCallback {
    override fun onComplete() = activity.verifyOneKey()

    override fun onFailure(e: VerifyException) = ToastUtils.show(e.message)
}

/** One-key login: signs in (type 4) with the carrier's token. */
class OneKeyVerifyCallback(private val activity: SignInActivity) : VerifyCallback {
    override fun onComplete(result: VerifyResult) {
        activity.viewModel.sigInRequest.type = 4
        activity.viewModel.sigInRequest.mobVerify = MobVerify(result.token)
        activity.viewModel.signIn()
    }

    override fun onFailure(e: VerifyException) = ToastUtils.show(e.message)
}
