package tech.telbebex.livechat.app.api

/**
 * The server's answer: code 0 is success. protocol tells the screen which request a result
 * belongs to when a view model hands it on wrapped in another Response.
 */
class Response<T>(val code: Int, val message: String, val data: T?, val protocol: Int = 0) {
    val isSuccess: Boolean
        get() = code == 0
}
