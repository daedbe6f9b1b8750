/*
 * Sets up the process and tracks its activities. onCreate stores the instance for static access,
 * hands the context to AppContext, plants a debug log tree and registers the activity callbacks,
 * which keep ActivityStack's list and current activity up to date. prefs and preferences return
 * the same "livechat" file, and both need onCreate to have run.
 */
package tech.telbebex.livechat.app.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import client.core.module.common.app.global.AppContext
import client.core.module.common.util.ActivityStack
import timber.log.Timber

class MyApp : Application(), Application.ActivityLifecycleCallbacks {
    companion object {
        lateinit var instance: MyApp

        fun prefs(): SharedPreferences = instance.getSharedPreferences("livechat", Context.MODE_PRIVATE)

        fun preferences(): SharedPreferences = prefs()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppContext.set(this)
        // The count check stops a second onCreate in the same process from planting another tree,
        // which would log every line twice.
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = ActivityStack.add(activity)

    override fun onActivityResumed(activity: Activity) {
        // Set on resume rather than on create, so the current activity is the one in front.
        ActivityStack.currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) = ActivityStack.remove(activity)

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
