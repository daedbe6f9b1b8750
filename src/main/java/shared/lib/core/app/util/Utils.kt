package shared.lib.core.app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import client.core.module.common.app.global.AppContext
import client.core.module.common.util.UiUtils
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.LocationClient
import tech.telbebex.livechat.app.MainActivity
import tech.telbebex.livechat.app.app.MyApp

typealias GsonUtils = client.core.module.common.util.GsonUtils

object ToastUtils {
    fun show(message: String) = UiUtils.toast(message)

    fun getDrawable(id: Int) = UiUtils.getDrawable(id)
}

object TextChecks {
    fun isEmpty(text: String?) = text.isNullOrEmpty()
}

object KeyboardUtils {
    fun hideKeyboard(activity: Activity) {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}

object NavFactory {
    /** Starts the main screen in a new task, from the application context. */
    fun openMain() {
        val context = AppContext.get()
        context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** Keeps "signedIn" in the app's preferences. */
class SessionManager {
    fun setSignedIn(signedIn: Boolean) = MyApp.preferences().edit().putBoolean("signedIn", signedIn).apply()

    companion object {
        val instance = SessionManager()
    }
}

object BaiduLocation {
    /** A location client that reports its fixes to [listener]. */
    fun create(context: Context, listener: BDAbstractLocationListener) =
            LocationClient(context).apply { registerLocationListener(listener) }
}
