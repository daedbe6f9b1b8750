// Stand-in for Mob's SecVerify one-key login and its callback types. preVerify succeeds once MobSDK is
// initialised; verify hands back the carrier's token, which whoever plays the carrier (a test) sets in token.
package com.mob.secverify

import com.mob.MobSDK

class VerifyResult(val token: String)

class VerifyException(override val message: String) : Exception(message)

interface PreVerifyCallback {
    fun onComplete()

    fun onFailure(e: VerifyException)
}

interface VerifyCallback {
    fun onComplete(result: VerifyResult)

    fun onFailure(e: VerifyException)
}

object SecVerify {
    var token: String? = null

    /** Nothing is cached here. */
    @JvmStatic
    fun setUseCache(useCache: Boolean) {}

    @JvmStatic
    fun preVerify(callback: PreVerifyCallback) =
            if (MobSDK.initialized) callback.onComplete() else callback.onFailure(VerifyException("预取号失败"))

    @JvmStatic
    fun verify(callback: VerifyCallback) {
        val token = token
        if (token == null) callback.onFailure(VerifyException("一键登录失败")) else callback.onComplete(VerifyResult(token))
    }
}
