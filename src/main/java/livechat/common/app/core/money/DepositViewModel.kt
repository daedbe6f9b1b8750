package livechat.common.app.core.money

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import tech.telbebex.livechat.app.api.Api
import tech.telbebex.livechat.app.api.Response
import tech.telbebex.livechat.app.api.money.DepositInfo
import tech.telbebex.livechat.app.api.money.DepositItem
import tech.telbebex.livechat.app.api.money.DepositOrder
import tech.telbebex.livechat.app.api.money.DepositRequest
import tech.telbebex.livechat.app.api.money.OrderStatus
import kotlin.concurrent.thread

/**
 * The deposit screen's data. On creation it loads the categories and balance (result protocol 1);
 * submitDeposit places an order (protocol 2), then asks for its status about once a second for a
 * minute and posts protocol 3 with the new balance once it is paid.
 */
class DepositViewModel : ViewModel() {
    val result = MutableLiveData<Any>()
    var selectedItem: DepositItem? = null
    var balance = 0L
    private var info = DepositInfo(0, emptyList())
    @Volatile
    private var cleared = false

    init {
        Api.enqueue<DepositInfo>("/money/depositInfo", null, DepositInfo::class.java, 1, result) {
            it.data?.let { data ->
                info = data
                balance = data.balance
            }
        }
    }

    fun depositInfo() = info

    fun submitDeposit(request: DepositRequest) {
        Api.enqueue<DepositOrder>("/money/deposit", request, DepositOrder::class.java, 2, result) {
            if (it.isSuccess) thread { awaitPayment(it.data!!.tradeNo) }
        }
    }

    private fun awaitPayment(tradeNo: String) {
        repeat(60) {
            Thread.sleep(1000)
            if (cleared) return
            val status = Api.post<OrderStatus>("/money/orderStatus", mapOf("tradeNo" to tradeNo), OrderStatus::class.java)
            if (status.data?.paid == true) {
                balance = status.data.balance
                result.postValue(Response(0, "", status, 3))
                return
            }
        }
    }

    override fun onCleared() {
        cleared = true
    }
}
