package client.core.module.common.util

import android.graphics.drawable.Drawable
import android.widget.Toast
import androidx.core.content.ContextCompat
import client.core.module.common.app.global.AppContext

object UiUtils {
    fun toast(message: String) = Toast.makeText(AppContext.get(), message, Toast.LENGTH_SHORT).show()

    fun getDrawable(id: Int): Drawable = ContextCompat.getDrawable(AppContext.get(), id)!!

    fun getColor(id: Int): Int = ContextCompat.getColor(AppContext.get(), id)
}
