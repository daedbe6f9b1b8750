package client.core.module.common.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import client.core.module.common.task.BackgroundTask
import tech.telbebex.livechat.app.app.AppData

/** Screen off pauses the background work; an unlocked screen resumes it, unless the user is in teen mode. */
class ScreenReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_SCREEN_OFF -> BackgroundTask.pause()
            Intent.ACTION_USER_PRESENT -> if (AppData.currentUser?.teenMode != true) BackgroundTask.resume()
        }
    }
}
