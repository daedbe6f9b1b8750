package tech.telbebex.livechat.app

import client.core.module.common.util.CallManager
import client.core.module.common.util.GsonUtils

import tech.telbebex.livechat.app.api.call.Call

/**
 * Parses the JSON only to read the call type; CallManager receives the raw string.
 */
class CallLaunchTask(private val json: String?) : Runnable {
    override fun run() {
        val call = GsonUtils.fromJson(json, Call::class.java) as Call
        CallManager.launchCall(call.type, json, true)
    }
}
