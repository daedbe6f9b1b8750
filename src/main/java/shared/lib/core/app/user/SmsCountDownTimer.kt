package shared.lib.core.app.user

import android.os.CountDownTimer
import tech.telbebex.livechat.app.user.SignInActivity

/** Counts down on the get-code button, which stays disabled until the end. */
class SmsCountDownTimer(private val activity: SignInActivity, millis: Long, interval: Long) :
        CountDownTimer(millis, interval) {

    override fun onTick(millisUntilFinished: Long) {
        activity.binding.smsCodeButton.isEnabled = false
        activity.binding.smsCodeButton.text = "${(millisUntilFinished + 999) / 1000}s"
    }

    override fun onFinish() {
        activity.binding.smsCodeButton.isEnabled = true
        activity.binding.smsCodeButton.text = "获取验证码"
        activity.smsCountDownTimer = null
    }
}
