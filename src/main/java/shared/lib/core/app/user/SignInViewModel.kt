/*
 * Holds the sign-in screen's state and sends it to the server through Api.enqueue. Views write
 * straight into the two mutable request objects, and each call posts one of them. Every answer
 * reaches responseLiveData under protocol 1 (sign-in), 2 (SMS code), 3 (sign-up) or 4 (options),
 * so one observer tells them apart. WeChat and QQ logins set the request's type and credentials
 * and then reuse signIn. The callbacks given to enqueue run on the worker thread before the answer
 * is posted.
 */
package shared.lib.core.app.user

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.mm.opensdk.modelmsg.SendAuth
import shared.lib.core.app.ApkInfo
import shared.lib.core.app.InstallInfo
import shared.lib.core.app.util.DeviceInfo
import tech.telbebex.livechat.app.api.Api
import tech.telbebex.livechat.app.api.WeChat
import tech.telbebex.livechat.app.api.other.LocationInfo
import tech.telbebex.livechat.app.api.user.User
import tech.telbebex.livechat.app.app.AppData

/**
 * Token from one-key verification, sent with sign-in type 4.
 */
class MobVerify(val token: String)
class WeChatUser(val code: String)
class QqUser(val openid: String, val accessToken: String)

/** type 1 password, 4 one-key with mobVerify, 2 WeChat, 3 QQ, 5 SMS code. */
class SignInRequest(var type: Int = 1, var username: String = "", var password: String = "", var smsCode: String = "",
                    var mobVerify: MobVerify? = null, var weChatUser: WeChatUser? = null, var qqUser: QqUser? = null,
                    var deviceInfo: DeviceInfo? = null, var locationInfo: LocationInfo? = null,
                    var installInfo: InstallInfo? = null, var apkInfo: ApkInfo? = null, var baiduPushChannelId: String = "")

/** gender 1 male, 2 female; interests are 1-based positions in the server's list. */
class SignUpRequest(var phone: String = "", var type: Int = 0, var gender: Int = 0, var nickname: String = "",
                    var interests: List<Int> = emptyList(), var weChatUser: WeChatUser? = null, var qqUser: QqUser? = null)

/**
 * The shape of the /user/signUpOptions answer.
 */
class SignUpOptions(val maleNames: List<String>, val femaleNames: List<String>, val interests: List<String>)

/** Sign-in state and server calls; answers reach responseLiveData: 1 sign-in, 2 SMS code, 3 sign-up, 4 options. */
class SignInViewModel : ViewModel() {
    /**
     * The look of one interest row; selected is fixed when the item is built, so showing a change
     * needs a new Item.
     */
    class Item(val selected: Boolean, val color: Int)

    /**
     * Receives a wrapper whose own code is always 0; the server's real Response is in its data,
     * with the request named by protocol.
     */
    val responseLiveData = MutableLiveData<Any>()
    val sigInRequest = SignInRequest()
    val signUpRequest = SignUpRequest()
    /**
     * Delegates to sigInRequest.deviceInfo, so reads and writes go to the request itself and keep
     * no second copy.
     */
    var deviceInfo by sigInRequest::deviceInfo
    /**
     * Both random names delegate to signUpRequest.nickname, so setting either one replaces the
     * nickname, and reading either returns the value set last.
     */
    var randomMaleName by signUpRequest::nickname
    var randomFemaleName by signUpRequest::nickname
    /**
     * The binding reads these flags only when setViewModel runs; changing a flag does not update
     * the views by itself.
     */
    var showSignInUI = true
    var showSignUpQQUI = false
    var showSignUpWeChatUI = false
    var showSignUpUI = false
    var maleNames: List<String>? = null
    var femaleNames: List<String>? = null
    var interestNames: List<String> = emptyList()
    var interests = ArrayList<Item>()
    /**
     * Holds 1-based positions; signUp sends a copy taken at call time.
     */
    val selectedInterests = ArrayList<Int>()

    /**
     * When data is null, the name lists keep their old values, but the answer is still posted
     * under protocol 4.
     */
    fun init() = Api.enqueue<SignUpOptions>("/user/signUpOptions", null, SignUpOptions::class.java, 4, responseLiveData) {
        val options = it.data ?: return@enqueue
        maleNames = options.maleNames
        femaleNames = options.femaleNames
        interestNames = options.interests
        // Each name becomes one unselected Item, so three names give three rows, all with the same
        // color.
        interests = options.interests.mapTo(ArrayList()) { Item(false, 0x00FF6B6B) }
    }

    /**
     * Posts the whole sigInRequest with whatever type and credentials were set last; on success
     * the stored user makes later Api.post calls send the User-Id header.
     */
    fun signIn() = Api.enqueue<User>("/user/signIn", sigInRequest, User::class.java, 1, responseLiveData) {
        if (it.isSuccess) AppData.currentUser = it.data
    }

    fun signInWithWeChat(code: String) {
        sigInRequest.type = 2
        sigInRequest.weChatUser = WeChatUser(code)
        signIn()
    }

    fun signInWithQQ(openid: String, accessToken: String) {
        sigInRequest.type = 3
        sigInRequest.qqUser = QqUser(openid, accessToken)
        signIn()
    }

    /** The auth code comes back through WXEntryActivity's broadcast. */
    fun requestWeChatAuth() = WeChat.api().sendReq(SendAuth.Req().apply { scope = "snsapi_userinfo" })

    /**
     * Sends only the phone, read from sigInRequest.username, which both the username and smsPhone
     * fields fill.
     */
    fun requestSmsCode() =
            Api.enqueue<Any>("/user/smsCode", mapOf("phone" to sigInRequest.username), Any::class.java, 2, responseLiveData)

    fun signUp() {
        // toList takes a copy, so toggles made after this call do not change the request being
        // sent.
        signUpRequest.interests = selectedInterests.toList()
        // Copies the WeChat or QQ credentials from sign-in, so an account created by sign-up
        // carries that identity.
        signUpRequest.weChatUser = sigInRequest.weChatUser
        signUpRequest.qqUser = sigInRequest.qqUser
        Api.enqueue<User>("/user/signUp", signUpRequest, User::class.java, 3, responseLiveData) {
            if (it.isSuccess) AppData.currentUser = it.data
        }
    }
}
