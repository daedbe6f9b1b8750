package client.core.module.common.util

import android.app.Activity

/** The live activities, oldest first; currentActivity is the last one resumed while it lives. */
object ActivityStack {
    private val activities = ArrayList<Activity>()
    var currentActivity: Activity? = null

    fun add(activity: Activity) {
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
        if (currentActivity === activity) currentActivity = activities.lastOrNull()
    }

    /** Finishes every activity; [forget] drops them at once, so none is current. */
    fun finishAll(forget: Boolean) {
        activities.toList().forEach { it.finish() }
        if (forget) {
            activities.clear()
            currentActivity = null
        }
    }
}
