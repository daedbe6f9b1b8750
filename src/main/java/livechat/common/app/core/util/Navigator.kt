package livechat.common.app.core.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import client.core.module.common.app.global.AppContext

/** Opens web pages: in a browser app, or in the in-app H5 page. */
object Navigator {
    /** Toasts [toastWhenNoBrowser] when no app can show [url]. */
    fun openBrowser(context: Context, url: String, toastWhenNoBrowser: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            ToastUtil.show(toastWhenNoBrowser)
        }
    }

    fun openH5(url: String, title: String) {
        val context = AppContext.get()
        context.startActivity(
            Intent(context, H5Activity::class.java)
                .putExtra("url", url)
                .putExtra("title", title)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
