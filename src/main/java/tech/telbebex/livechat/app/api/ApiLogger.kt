package tech.telbebex.livechat.app.api

import timber.log.Timber

/** Log lines of the app's server work. */
object ApiLogger {
    fun info(message: String) = Timber.tag("api").i(message)

    fun error(message: String) = Timber.tag("api").e(message)
}
