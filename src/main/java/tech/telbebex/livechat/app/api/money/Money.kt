package tech.telbebex.livechat.app.api.money

/** payType 13 native WeChat, 14 WeChat mini program, others an H5 page; data is their JSON. */
class DepositOrder(val payType: Int, val data: String, val tradeNo: String, val channelType: Int)

/** channelType 1 Alipay, 2 WeChat, 3 manual. */
class DepositRequest(val itemId: Long, val channelType: Int)

class DepositUrl(val url: String, val browser: Boolean)

class DepositWXResp(val appId: String, val nonceStr: String, val sign: String, val packageValue: String,
                    val prepayId: String, val partnerId: String, val timestamp: String)

class DepositWxMiniProgram(val userName: String, val path: String)

class DepositInfo(val balance: Long, val categories: List<DepositCategory>)

/** type 1 is VIP, 3 items only VIPs may buy. */
class DepositCategory(val type: Int, val name: String, val items: List<DepositItem>)

class DepositItem(val id: Long, val type: Int, val name: String, val price: Int, var selected: Boolean = false)

class OrderStatus(val paid: Boolean, val balance: Long)

class PointItem(val id: Long, val name: String, val points: Long, var selected: Boolean = false,
                var hideLine: Boolean = false)

class PointStore(val points: Long, val items: List<PointItem>)
