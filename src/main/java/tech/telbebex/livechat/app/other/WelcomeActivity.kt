/*
 * The launch screen. It copies any notification extras into AppData, then fetches /config on a
 * worker thread because Api.post blocks. onConfig runs back on the main thread, where it stores
 * the config and opens the next screen. If the config fails, the screen only shows the error
 * message and stays open.
 */
package tech.telbebex.livechat.app.other

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import tech.telbebex.livechat.app.MainActivity
import tech.telbebex.livechat.app.api.Api
import tech.telbebex.livechat.app.api.Response
import tech.telbebex.livechat.app.app.AppConfig
import tech.telbebex.livechat.app.app.AppData
import tech.telbebex.livechat.app.app.StartExtra
import tech.telbebex.livechat.app.user.SignInActivity
import kotlin.concurrent.thread

/** The launcher: keeps a tapped notification's extras, loads the app config, then opens the next screen. */
class WelcomeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touches startExtra only when a type extra is present; a missing json extra gives null.
        if (intent.hasExtra("type")) {
            AppData.startExtra = StartExtra(intent.getIntExtra("type", 0), intent.getStringExtra("json"))
        }
        intent.getStringExtra("content")?.let { AppData.notificationContent = it }
        thread {
            val response: Response<AppConfig> = Api.post("/config", null, AppConfig::class.java)
            runOnUiThread { onConfig(response) }
        }
    }

    private fun onConfig(response: Response<AppConfig>) {
        if (!response.isSuccess) {
            Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show()
            return
        }
        AppData.appConfig = response.data
        // With no user, opens SignInActivity; otherwise opens MainActivity.
        val next = if (AppData.currentUser == null) SignInActivity::class.java else MainActivity::class.java
        startActivity(Intent(this, next))
        // Finishing here means Back does not return to this screen.
        finish()
    }
}
