package tech.telbebex.livechat.app.api

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import tech.telbebex.livechat.app.app.AppData
import kotlin.concurrent.thread

/** The app's HTTP client: posts JSON to the server at AppData.serverUrl and reads a Response. */
object Api {
    private val gson = Gson()

    /** Blocking; call it off the main thread. A failed connection becomes code -100. */
    fun <T> post(path: String, body: Any?, type: Type): Response<T> {
        return try {
            val connection = URL(AppData.serverUrl + path).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            AppData.currentUser?.let { connection.setRequestProperty("User-Id", it.id.toString()) }
            connection.outputStream.use { it.write(gson.toJson(body ?: Any()).toByteArray()) }
            val responseType = TypeToken.getParameterized(Response::class.java, type).type
            connection.inputStream.reader().use { gson.fromJson(it, responseType) }
        } catch (e: Exception) {
            ApiLogger.error("$path: $e")
            Response(-100, "网络连接失败", null)
        }
    }

    /** Posts off the main thread, runs [then] there, then hands the answer to [result] under [protocol]. */
    fun <T> enqueue(path: String, body: Any?, type: Type, protocol: Int, result: MutableLiveData<Any>,
                    then: (Response<T>) -> Unit = {}) {
        thread {
            val response = post<T>(path, body, type)
            then(response)
            result.postValue(Response(0, "", response, protocol))
        }
    }
}
