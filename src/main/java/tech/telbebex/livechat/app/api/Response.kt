package tech.telbebex.livechat.app.api

/** The server's answer, code 0 on success; protocol names the request when a view model hands it on. */
class Response<T>(val code: Int, val message: String, val data: T?, val protocol: Int = 0) {
    val isSuccess: Boolean
        get() = code == 0
}
