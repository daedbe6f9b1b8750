package livechat.common.app.core.money

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import client.core.module.common.widget.DialogButtonListener
import livechat.common.app.core.util.ToastUtil
import tech.telbebex.livechat.app.api.Api
import tech.telbebex.livechat.app.api.Response
import tech.telbebex.livechat.app.api.money.*
import tech.telbebex.livechat.app.app.AppData
import kotlin.concurrent.thread

/** A dialog button that only closes its dialog (the dialog closes itself). */
val DismissAction = DialogButtonListener {}

/** The deposit screen's data; result protocols: 1 categories loaded, 2 order placed, 3 order paid. */
class DepositViewModel : ViewModel() {
    val result = MutableLiveData<Any>()
    var selectedItem: DepositItem? = null
    var balance = 0L
    private var info = DepositInfo(0, emptyList())
    @Volatile
    private var cleared = false

    init {
        Api.enqueue<DepositInfo>("/money/depositInfo", null, DepositInfo::class.java, 1, result) {
            info = it.data ?: info
            balance = info.balance
        }
    }

    fun depositInfo() = info

    /** Places the order, then asks for its status once a second for a minute. */
    fun submitDeposit(request: DepositRequest) =
        Api.enqueue<DepositOrder>("/money/deposit", request, DepositOrder::class.java, 2, result) { order ->
            if (order.isSuccess) thread {
                repeat(60) {
                    Thread.sleep(1000)
                    if (cleared) return@thread
                    val status = Api.post<OrderStatus>("/money/orderStatus", mapOf("tradeNo" to order.data!!.tradeNo),
                        OrderStatus::class.java)
                    if (status.data?.paid == true) {
                        balance = status.data.balance
                        result.postValue(Response(0, "", status, 3))
                        return@thread
                    }
                }
            }
        }

    override fun onCleared() {
        cleared = true
    }
}

/** The points store's data; an exchange posts protocol 1, a refusal toasts the server's message. */
class PointStoreViewModel : ViewModel() {
    val result = MutableLiveData<Any>()
    val pointList = MutableLiveData<List<PointItem>>()
    var points = AppData.currentUser?.points ?: 0

    fun loadPoints() = thread {
        Api.post<PointStore>("/money/points", null, PointStore::class.java).data?.let {
            points = it.points
            pointList.postValue(it.items)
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
