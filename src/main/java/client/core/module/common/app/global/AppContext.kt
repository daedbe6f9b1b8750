package client.core.module.common.app.global

import android.content.Context

/** The application context, set by the Application at start. */
object AppContext {
    private lateinit var context: Context

    fun set(context: Context) {
        this.context = context
    }

    fun get(): Context = context
}
