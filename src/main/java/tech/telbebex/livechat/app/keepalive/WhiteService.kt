package tech.telbebex.livechat.app.keepalive

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Keeps the process alive: started by the main screen, never bound, restarted by the system. */
open class WhiteService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY
}
