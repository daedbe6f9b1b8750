package tech.telbebex.livechat.app

import android.os.Process
import client.core.module.common.util.ActivityStack

object AppExit {
    /** Finishes every activity and ends the process. */
    fun exit() {
        ActivityStack.finishAll(true)
        Process.killProcess(Process.myPid())
    }
}
