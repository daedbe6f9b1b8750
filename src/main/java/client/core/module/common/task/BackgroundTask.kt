package client.core.module.common.task

import android.os.Handler
import android.os.Looper
import client.core.module.common.ChatTabTask
import kotlin.concurrent.thread

/** The app's periodic work: while resumed, the unread count is reloaded at once and then every 30 s. */
object BackgroundTask {
    private const val PERIOD_MS = 30_000L
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            thread { ChatTabTask(null).run() }
            handler.postDelayed(this, PERIOD_MS)
        }
    }

    var resumed = false
        private set

    fun pause() {
        resumed = false
        handler.removeCallbacks(tick)
    }

    /** Restarts the cycle; it runs only once however often it is resumed. */
    fun resume() {
        resumed = true
        handler.removeCallbacks(tick)
        handler.post(tick)
    }
}
