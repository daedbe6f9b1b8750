// Stand-in for Mob's SecVerify one-key login: preVerify needs MobSDK.init; verify hands back token (set by a test).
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

    fun setUseCache(useCache: Boolean) {}

    fun preVerify(callback: PreVerifyCallback) =
            if (MobSDK.initialized) callback.onComplete() else callback.onFailure(VerifyException("预取号失败"))

    fun verify(callback: VerifyCallback) =
            token?.let { callback.onComplete(VerifyResult(it)) } ?: callback.onFailure(VerifyException("一键登录失败"))
}
