package r.a.a

import timber.log.Timber

/** The app's log, handed on to Timber: a and g log a format with its arguments, c a message, e a throwable. */
object d {
    @JvmStatic
    fun a(format: String, vararg args: Any?) = Timber.d(format, *args)

    @JvmStatic
    fun c(message: String) = Timber.w(message)

    @JvmStatic
    fun e(throwable: Throwable, message: String) = Timber.e(throwable, message)

    @JvmStatic
    fun g(format: String, vararg args: Any?) = Timber.i(format, *args)
}
