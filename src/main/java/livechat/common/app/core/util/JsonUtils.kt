package livechat.common.app.core.util

import com.google.gson.Gson

object JsonUtils {
    fun <T> parse(json: String, type: Class<T>): T = Gson().fromJson(json, type)
}
