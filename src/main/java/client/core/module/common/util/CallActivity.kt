package client.core.module.common.util

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.api.call.Call

/** The call screen: who calls, voice (type 1) or video (type 2), incoming or outgoing, and a hang-up button. */
class CallActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        val call = GsonUtils.fromJson(intent.getStringExtra("json"), Call::class.java) as Call?
        val kind = if (intent.getIntExtra("type", 1) == 2) "视频" else "语音"
        findViewById<TextView>(R.id.callFrom).text = call?.from
        findViewById<TextView>(R.id.callType).text = kind + if (intent.getBooleanExtra("incoming", false)) "来电" else "呼叫"
        findViewById<View>(R.id.hangUp).setOnClickListener { finish() }
    }
}
