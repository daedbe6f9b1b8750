/*
 * Wires the sign-in layout to a SignInActivity and a SignInViewModel. Every text field copies its
 * whole text into one of the view model's requests after each edit. Every button passes its click
 * to the activity or to the view model. setViewModel then pushes the view model's panel flags,
 * request values and interest rows back into the views. Both lateinit fields must be set before
 * any listener fires, or the listener throws UninitializedPropertyAccessException.
 */
package shared.lib.core.app.databinding

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.*
import com.tencent.tauth.Tencent
import shared.lib.core.app.user.SignInViewModel
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.user.SignInActivity

typealias DialogDepositKefuBinding = livechat.common.app.core.databinding.DialogDepositKefuBinding

/** Binding of activity_sign_in: fields write into the view model's requests; setViewModel shows its state. */
class ActivitySignInBinding(val root: View) {
    private lateinit var activity: SignInActivity
    private lateinit var viewModel: SignInViewModel
    /**
     * Property initializers run before init and attach each watcher at construction; the write
     * lambdas read viewModel only when the text changes.
     */
    val username = edit(R.id.username) { viewModel.sigInRequest.username = it }
    val password = edit(R.id.password) { viewModel.sigInRequest.password = it }
    /**
     * smsPhone writes the same sigInRequest.username as the password form does, so the phone typed
     * in SMS mode is what requestSmsCode and signIn send.
     */
    val smsPhone = edit(R.id.smsPhone) { viewModel.sigInRequest.username = it }
    val smsCode = edit(R.id.smsCode) { viewModel.sigInRequest.smsCode = it }
    val nickname = edit(R.id.nickname) { viewModel.signUpRequest.nickname = it }
    val smsCodeButton: Button = root.findViewById(R.id.smsCodeButton)
    val signUpPhone: TextView = root.findViewById(R.id.signUpPhone)
    val interestList: LinearLayout = root.findViewById(R.id.interestList)

    /**
     * Runs after all the properties above; the click lambdas look up activity and viewModel only
     * at click time.
     */
    init {
        click(R.id.loginButton) { activity.attemptLogin() }
        click(R.id.oneKeyButton) { activity.preVerify() }
        click(R.id.weChatButton) { viewModel.requestWeChatAuth() }
        click(R.id.qqButton) { Tencent.login(activity) }
        click(R.id.toSmsLogin) { activity.switchToSmsLogin() }
        click(R.id.smsCodeButton) { viewModel.requestSmsCode() }
        click(R.id.smsLoginButton) { activity.attemptLogin() }
        click(R.id.toPasswordLogin) { activity.switchToPasswordLogin() }
        click(R.id.maleButton) { activity.randomizeNickname(true) }
        click(R.id.femaleButton) { activity.randomizeNickname(false) }
        click(R.id.signUpButton) { viewModel.signUp() }
        root.findViewById<CheckBox>(R.id.policy).setOnCheckedChangeListener { _, checked -> activity.agreedToPolicy = checked }
    }

    fun setActivity(activity: SignInActivity) {
        this.activity = activity
    }

    fun setViewModel(viewModel: SignInViewModel) {
        // The viewModel field must be assigned before the setText calls below, because each of
        // them can fire its field's watcher, and that watcher writes into this.viewModel.
        this.viewModel = viewModel
        show(R.id.signInPanel, viewModel.showSignInUI)
        show(R.id.smsPanel, viewModel.showSignUpWeChatUI)
        show(R.id.signUpPanel, viewModel.showSignUpUI)
        val request = viewModel.sigInRequest
        setText(username, request.username)
        setText(password, request.password)
        // The username and smsPhone fields both show sigInRequest.username.
        setText(smsPhone, request.username)
        setText(smsCode, request.smsCode)
        setText(nickname, viewModel.signUpRequest.nickname)
        // signUpPhone is a plain TextView with no watcher, so it is display only.
        signUpPhone.text = viewModel.signUpRequest.phone
        // Clearing first makes a repeated setViewModel rebuild the rows instead of appending a
        // second set.
        interestList.removeAllViews()
        // interestNames must be at least as long as interests, since row i takes its label from
        // interestNames[i]; init in the view model fills both from the same list.
        viewModel.interests.forEachIndexed { i, item ->
            interestList.addView(TextView(root.context).apply {
                text = viewModel.interestNames[i]
                setBackgroundColor(item.color)
                // Passes a 1-based position: the third row (i = 2) sends 3, as SignUpRequest's
                // interests expect.
                setOnClickListener { activity.toggleSelection(i + 1) }
            })
        }
    }

    private fun show(id: Int, shown: Boolean) {
        // GONE rather than INVISIBLE, so hidden panels take no layout space.
        root.findViewById<View>(id).visibility = if (shown) View.VISIBLE else View.GONE
    }

    private fun setText(field: EditText, text: String) {
        // Skips setText when the field already shows the value (field "138", request "138" means
        // no call), so the watcher does not write the same value back and the cursor is not reset.
        if (field.text.toString() != text) field.setText(text)
    }

    private fun click(id: Int, action: () -> Unit) = root.findViewById<View>(id).setOnClickListener { action() }

    /**
     * Returns the looked-up EditText itself with its watcher already attached, so the property
     * holds the view.
     */
    private fun edit(id: Int, write: (String) -> Unit): EditText = root.findViewById<EditText>(id).apply {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Only afterTextChanged writes, once per edit, with the whole text rather than the
            // changed range.
            override fun afterTextChanged(s: Editable) = write(s.toString())
        })
    }
}
