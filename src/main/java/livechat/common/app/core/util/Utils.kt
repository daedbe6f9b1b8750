package livechat.common.app.core.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import client.core.module.common.app.global.AppContext
import client.core.module.common.util.GsonUtils

typealias ToastUtil = shared.lib.core.app.util.ToastUtils

object JsonUtils {
    @Suppress("UNCHECKED_CAST")
    fun <T> parse(json: String, type: Class<T>) = GsonUtils.fromJson(json, type) as T
}

/** Opens web pages: in a browser app (toasting when there is none), or in the in-app H5 page. */
object Navigator {
    fun openBrowser(context: Context, url: String, toastWhenNoBrowser: String) = try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        ToastUtil.show(toastWhenNoBrowser)
    }

    fun openH5(url: String, title: String) = AppContext.get().run {
        startActivity(Intent(this, H5Activity::class.java).putExtra("url", url).putExtra("title", title)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
