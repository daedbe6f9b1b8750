package client.core.module.common.util

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import tech.telbebex.livechat.app.api.call.Call

/** The call screen: one hang-up button saying who calls, voice (type 1) or video (type 2), in or out. */
class CallActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val call = GsonUtils.fromJson(intent.getStringExtra("json"), Call::class.java) as Call?
        val kind = if (intent.getIntExtra("type", 1) == 2) "视频" else "语音"
        val way = if (intent.getBooleanExtra("incoming", false)) "来电" else "呼叫"
        setContentView(Button(this).apply {
            text = "${call?.from}\n$kind$way\n挂断"
            setOnClickListener { finish() }
        })
    }
}
