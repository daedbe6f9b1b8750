package tech.telbebex.livechat.app

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import server.StubServer
import tech.telbebex.livechat.app.api.Api
import tech.telbebex.livechat.app.api.user.User
import tech.telbebex.livechat.app.app.AppConfig
import tech.telbebex.livechat.app.app.AppData

/** Starts the server stand-in for a test and waits for the app's background work. */
object TestSupport {
    fun startServer(): StubServer {
        val server = StubServer(0)
        AppData.serverUrl = "http://localhost:${server.port}"
        AppData.currentUser = null
        AppData.appConfig = null
        AppData.startExtra = null
        AppData.notificationContent = ""
        return server
    }

    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("condition not met in 5 s")
            Thread.sleep(10)
        }
    }

    /** Loads the app config and signs [mobile] in with the password of the server's data. */
    fun signIn(mobile: String = "13800000001"): User {
        AppData.appConfig = Api.post<AppConfig>("/config", null, AppConfig::class.java).data
        val response = Api.post<User>("/user/signIn", mapOf("type" to 1, "username" to mobile, "password" to "123456"),
            User::class.java)
        AppData.currentUser = response.data
        return response.data!!
    }
}
