package livechat.common.app.core.money

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import livechat.common.app.core.util.ToastUtil
import tech.telbebex.livechat.app.api.Api
import tech.telbebex.livechat.app.api.Response
import tech.telbebex.livechat.app.api.money.PointItem
import tech.telbebex.livechat.app.api.money.PointStore
import tech.telbebex.livechat.app.app.AppData
import kotlin.concurrent.thread

/**
 * The points store's data: the user's points and the items from the server. Exchanging the
 * selected item posts result protocol 1 with the points left; a refusal toasts the server's message.
 */
class PointStoreViewModel : ViewModel() {
    val result = MutableLiveData<Any>()
    val pointList = MutableLiveData<List<PointItem>>()
    var points = AppData.currentUser?.points ?: 0

    fun loadPoints() {
        thread {
            Api.post<PointStore>("/money/points", null, PointStore::class.java).data?.let {
                points = it.points
                pointList.postValue(it.items)
            }
        }
    }

    fun exchange() {
        val item = pointList.value?.firstOrNull { it.selected } ?: return
        thread {
            val response = Api.post<PointStore>("/money/exchange", mapOf("itemId" to item.id), PointStore::class.java)
            if (response.isSuccess) {
                points = response.data!!.points
                result.postValue(Response(0, "", response, 1))
            } else {
                Handler(Looper.getMainLooper()).post { ToastUtil.show(response.message) }
            }
        }
    }
}
