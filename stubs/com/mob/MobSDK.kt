// Stand-in for Mob's MobSDK: init only records that it ran.
package com.mob

import android.content.Context

object MobSDK {
    var initialized = false

    fun init(context: Context, appKey: String, appSecret: String) {
        initialized = true
    }
}
