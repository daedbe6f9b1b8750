package shared.lib.core.app.databinding

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.tauth.Tencent
import shared.lib.core.app.user.SignInViewModel
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.user.SignInActivity

/**
 * Binding of activity_sign_in. The text fields write into the view model's requests as they change;
 * setViewModel shows the panel its show* flags select and every value at once; the buttons call the
 * activity and the view model.
 */
class ActivitySignInBinding(val root: View) {
    val username: EditText = root.findViewById(R.id.username)
    val password: EditText = root.findViewById(R.id.password)
    val smsPhone: EditText = root.findViewById(R.id.smsPhone)
    val smsCode: EditText = root.findViewById(R.id.smsCode)
    val smsCodeButton: Button = root.findViewById(R.id.smsCodeButton)
    val policy: CheckBox = root.findViewById(R.id.policy)
    val signUpPhone: TextView = root.findViewById(R.id.signUpPhone)
    val nickname: EditText = root.findViewById(R.id.nickname)
    val interestList: LinearLayout = root.findViewById(R.id.interestList)
    private val signInPanel: View = root.findViewById(R.id.signInPanel)
    private val smsPanel: View = root.findViewById(R.id.smsPanel)
    private val signUpPanel: View = root.findViewById(R.id.signUpPanel)
    private var activity: SignInActivity? = null
    private var viewModel: SignInViewModel? = null

    init {
        watch(username) { viewModel?.sigInRequest?.username = it }
        watch(password) { viewModel?.sigInRequest?.password = it }
        watch(smsPhone) { viewModel?.sigInRequest?.username = it }
        watch(smsCode) { viewModel?.sigInRequest?.smsCode = it }
        watch(nickname) { viewModel?.signUpRequest?.nickname = it }
        click(R.id.loginButton) { activity?.attemptLogin() }
        click(R.id.oneKeyButton) { activity?.preVerify() }
        click(R.id.weChatButton) { viewModel?.requestWeChatAuth() }
        click(R.id.qqButton) { activity?.let { Tencent.login(it) } }
        click(R.id.toSmsLogin) { activity?.switchToSmsLogin() }
        click(R.id.smsCodeButton) { viewModel?.requestSmsCode() }
        click(R.id.smsLoginButton) { activity?.attemptLogin() }
        click(R.id.toPasswordLogin) { activity?.switchToPasswordLogin() }
        click(R.id.maleButton) { activity?.randomizeNickname(true) }
        click(R.id.femaleButton) { activity?.randomizeNickname(false) }
        click(R.id.signUpButton) { viewModel?.signUp() }
        policy.setOnCheckedChangeListener { _, checked -> activity?.agreedToPolicy = checked }
    }

    fun setActivity(activity: SignInActivity) {
        this.activity = activity
    }

    fun setViewModel(viewModel: SignInViewModel) {
        this.viewModel = viewModel
        signInPanel.visibility = if (viewModel.showSignInUI) View.VISIBLE else View.GONE
        smsPanel.visibility = if (viewModel.showSignUpWeChatUI) View.VISIBLE else View.GONE
        signUpPanel.visibility = if (viewModel.showSignUpUI) View.VISIBLE else View.GONE
        setText(username, viewModel.sigInRequest.username)
        setText(password, viewModel.sigInRequest.password)
        setText(smsPhone, viewModel.sigInRequest.username)
        setText(smsCode, viewModel.sigInRequest.smsCode)
        setText(nickname, viewModel.signUpRequest.nickname)
        signUpPhone.text = viewModel.signUpRequest.phone
        interestList.removeAllViews()
        viewModel.interests.forEachIndexed { i, item ->
            interestList.addView(TextView(root.context).apply {
                text = viewModel.interestNames[i]
                setBackgroundColor(item.color)
                setOnClickListener { activity?.toggleSelection(i + 1) }
            })
        }
    }

    private fun setText(field: EditText, text: String) {
        if (field.text.toString() != text) field.setText(text)
    }

    private fun click(id: Int, action: () -> Unit) = root.findViewById<View>(id).setOnClickListener { action() }

    private fun watch(field: EditText, write: (String) -> Unit) = field.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) = write(s.toString())
    })
}
