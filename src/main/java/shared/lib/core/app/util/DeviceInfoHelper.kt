package shared.lib.core.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings

/** What the server is told about the phone; deviceId keys the device lock. */
class DeviceInfo(val deviceId: String?, val brand: String, val model: String, val osVersion: String)

object DeviceInfoHelper {
    @SuppressLint("HardwareIds")
    fun getDeviceInfo(context: Context) = DeviceInfo(
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID),
            Build.BRAND, Build.MODEL, Build.VERSION.RELEASE)
}
