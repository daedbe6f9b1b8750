package client.core.module.common.task

import android.os.Handler
import android.os.Looper
import client.core.module.common.ChatTabTask
import kotlin.concurrent.thread

/** The app's periodic work: while resumed, the unread count is reloaded at once and then every 30 s. */
object BackgroundTask : Runnable {
    private val handler = Handler(Looper.getMainLooper())
    var resumed = false
        private set

    override fun run() {
        thread { ChatTabTask(null).run() }
        handler.postDelayed(this, 30_000)
    }

    fun pause() {
        resumed = false
        handler.removeCallbacks(this)
    }

    fun resume() {
        pause()
        resumed = true
        handler.post(this)
    }
}
