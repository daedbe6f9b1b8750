package shared.lib.core.app

import android.content.Context

data class InstallInfo(val firstInstallTime: Long, val lastUpdateTime: Long)

data class ApkInfo(val packageName: String, val versionName: String?, val installInfo: InstallInfo)

/** Reads the app's package and install times; apkInfo keeps the last one read. */
object ApkUtils {
    var apkInfo: ApkInfo? = null

    fun loadApkInfo(context: Context) = context.packageManager.getPackageInfo(context.packageName, 0).run {
        ApkInfo(packageName, versionName, InstallInfo(firstInstallTime, lastUpdateTime)).also { apkInfo = it }
    }
}
