/*
 * Thin wrappers that give the sign-in code one place for toasts, empty-text checks, hiding the
 * keyboard, opening the main screen, the saved signed-in flag, Baidu location, the device id and a
 * permission dialog. Most of them forward in a single call to the platform or the common module.
 */
package shared.lib.core.app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import client.core.module.common.app.global.AppContext
import client.core.module.common.util.UiUtils
import client.core.module.common.widget.CommonDialog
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
    /**
     * True for both null and "".
     */
    fun isEmpty(text: String?) = text.isNullOrEmpty()
}

object KeyboardUtils {
    /**
     * Uses the decor view's window token, so the keyboard can be hidden whichever view has focus.
     */
    fun hideKeyboard(activity: Activity) = (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
}

object NavFactory {
    /**
     * Starts from the application context, which has no task, so FLAG_ACTIVITY_NEW_TASK is needed
     * for startActivity to work.
     */
    fun openMain() = AppContext.get().let {
        it.startActivity(Intent(it, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** Keeps "signedIn" in the app's preferences. */
object SessionManager {
    /**
     * The object itself, for callers that write SessionManager.instance.
     */
    val instance = this
    /**
     * apply() writes to disk in the background; the new value can be read from the preferences at
     * once.
     */
    fun setSignedIn(signedIn: Boolean) = MyApp.preferences().edit().putBoolean("signedIn", signedIn).apply()
}

object BaiduLocation {
    /**
     * Only registers the listener; the caller still has to start the client before any location
     * arrives.
     */
    fun create(context: Context, listener: BDAbstractLocationListener) =
            LocationClient(context).apply { registerLocationListener(listener) }
}

/** What the server is told about the phone: the id its device lock goes by. */
class DeviceInfo(val deviceId: String?)

object DeviceInfoHelper {
    /**
     * ANDROID_ID can come back null, which is why deviceId is nullable.
     */
    fun getDeviceInfo(context: Context) = DeviceInfo(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
}

/** Lists the permissions the app asks for; "允许" runs the granted listener, "拒绝" the denied one. */
class PermissionDialog(context: Context) : CommonDialog(context) {
    init {
        cancelable = false
    }

    /**
     * Shows only the part after the last dot, one permission per line: "android.permission.CAMERA"
     * shows as "CAMERA".
     */
    fun setPermissions(permissions: List<String>) = setMessage(permissions.joinToString("\n") { it.substringAfterLast('.') })
    fun setOnGrantedListener(listener: () -> Unit) = setPositiveButton("允许") { listener() }
    fun setOnDeniedListener(listener: () -> Unit) = setNegativeButton("拒绝") { listener() }
}
