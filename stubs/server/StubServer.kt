/*
 * Stand-in for the app's server, which can't be had here: an HTTP server on localhost with its rules over
 * data.json, kept in memory. Orders stay unpaid: only a test marks one paid (markPaid). See README.md.
 */
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Random
import tech.telbebex.livechat.app.api.Response
import tech.telbebex.livechat.app.api.money.DepositCategory
import tech.telbebex.livechat.app.api.money.DepositItem
import tech.telbebex.livechat.app.api.money.PointItem

class UserRecord(val id: Long, val mobile: String, val password: String, val nickname: String, val teenMode: Boolean,
                 val vipUntil: Long, var balance: Long, var points: Long, val weChat: String, val qq: String)

class Data(val users: MutableList<UserRecord>, val config: JsonObject, val signUpOptions: JsonObject,
           val oneKeyTokens: Map<String, String>, val unread: Map<String, Long>, val categories: List<DepositCategory>,
           val pointItems: List<PointItem>, val miniProgram: String, var h5InBrowser: Boolean)

private typealias Answer = Response<Any>

private class Order(val user: UserRecord, val item: DepositItem, var paid: Boolean = false)

class StubServer(port: Int, dataFile: File = File("stubs/server/data.json")) {
    private val gson = Gson()
    private val random = Random()
    val data: Data = gson.fromJson(dataFile.readText(), Data::class.java)
    val smsCodes = HashMap<String, String>()
    private val smsSent = HashMap<String, Int>()
    private val failures = HashMap<Long, Int>()
    private val ipFailures = HashMap<String, Int>()
    private val lockedDevices = HashSet<String>()
    private val orders = LinkedHashMap<String, Order>()
    private val http = HttpServer.create(InetSocketAddress("localhost", port), 0)
    val port: Int get() = http.address.port

    init {
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        http.start()
    }

    fun stop() = http.stop(0)

    /** What the payment provider would report: the order is paid and the user's balance grows by its price. */
    @Synchronized
    fun markPaid(tradeNo: String) {
        val order = orders.getValue(tradeNo)
        order.paid = true
        order.user.balance += order.item.price
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val text = if (exchange.requestMethod == "GET") page(path) else {
            val body = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
            val userId = exchange.requestHeaders.getFirst("User-Id")?.toLongOrNull()
            gson.toJson(synchronized(this) { route(path, body, data.users.find { it.id == userId },
                exchange.remoteAddress.address.hostAddress) })
        }
        val bytes = text.toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun page(path: String) = "<html><body>" + (orders[path.removePrefix("/pay/")]?.let {
        "订单: ${it.item.name} ¥${it.item.price}" } ?: "客服微信: ${data.config["keFuWeChats"]}") + "</body></html>"

    private fun route(path: String, body: JsonObject, user: UserRecord?, ip: String): Answer = when (path) {
        "/config" -> ok(data.config.deepCopy().apply { addProperty("kefuUrl", "http://localhost:$port/support") })
        "/user/signUpOptions" -> ok(data.signUpOptions)
        "/user/signIn" -> signIn(body, ip)
        "/user/smsCode" -> smsCode(body.str("phone"))
        "/user/signUp" -> signUp(body)
        else -> if (user == null) fail(-10, "请先登录") else userRoute(path, body, user)
    }

    private fun userRoute(path: String, body: JsonObject, user: UserRecord): Answer = when (path) {
        "/message/unread" -> ok(data.unread[user.id.toString()] ?: 0L)
        "/money/depositInfo" -> ok(mapOf("balance" to user.balance, "categories" to data.categories))
        "/money/deposit" -> deposit(user, body.long("itemId"), body.long("channelType").toInt())
        "/money/orderStatus" -> orders[body.str("tradeNo")]?.let { ok(mapOf("paid" to it.paid, "balance" to user.balance)) }
            ?: fail(-1, "订单不存在")
        "/money/points" -> ok(mapOf("points" to user.points, "items" to data.pointItems))
        "/money/exchange" -> {
            val item = data.pointItems.find { it.id == body.long("itemId") }
            when {
                item == null -> fail(-1, "商品不存在")
                user.points < item.points -> fail(-1, "积分不足")
                else -> {
                    user.points -= item.points
                    ok(mapOf("points" to user.points, "items" to data.pointItems))
                }
            }
        }
        else -> fail(-404, "未知请求 $path")
    }

    /** Type 5 is SMS, 2 WeChat, 3 QQ, a mobVerify token one-key, anything else username and password. */
    private fun signIn(request: JsonObject, ip: String): Answer {
        val token = request.obj("mobVerify")?.str("token")
        return when {
            request.long("type") == 5L -> {
                val phone = request.str("username")
                if (smsCodes[phone] == null || smsCodes[phone] != request.str("smsCode")) fail(-8, "验证码错误")
                else signInOrSignUp(data.users.find { it.mobile == phone }, phone)
            }
            request.long("type") == 2L ->
                signInOrSignUp(data.users.find { it.weChat != "" && it.weChat == request.obj("weChatUser")?.str("code") }, "")
            request.long("type") == 3L ->
                signInOrSignUp(data.users.find { it.qq != "" && it.qq == request.obj("qqUser")?.str("openid") }, "")
            token != null -> data.oneKeyTokens[token]?.let { phone -> signInOrSignUp(data.users.find { it.mobile == phone }, phone) }
                ?: fail(-9, "一键登录失败")
            else -> passwordSignIn(request, ip)
        }
    }

    /** Failures count per account: the first four answer -1..-4, the fifth locks the device; ten from one IP lock it. */
    private fun passwordSignIn(request: JsonObject, ip: String): Answer {
        val device = request.obj("deviceInfo")?.str("deviceId") ?: ""
        if ((ipFailures[ip] ?: 0) >= 10) return fail(-6, "IP已锁定")
        if (device in lockedDevices) return fail(-5, "设备已锁定")
        val username = request.str("username")
        val user = data.users.find { it.mobile == username || it.id.toString() == username }
            ?: return fail(-7, "账号不存在")
        if (user.password == request.str("password")) {
            failures.remove(user.id)
            return signInOrSignUp(user, user.mobile)
        }
        ipFailures.merge(ip, 1, Int::plus)
        val count = failures.merge(user.id, 1, Int::plus)!!
        if (count >= 5) {
            lockedDevices.add(device)
            return fail(-5, "设备已锁定")
        }
        return Answer(-count, "密码错误", null)
    }

    private fun signInOrSignUp(user: UserRecord?, phone: String) =
        if (user != null) ok(public(user)) else Answer(5, "请完善资料", mapOf("mobile" to phone))

    private fun smsCode(phone: String): Answer = when {
        !phone.matches(Regex("1\\d{10}")) -> fail(-1, "手机号格式错误")
        (smsSent[phone] ?: 0) >= 3 -> fail(-2, "验证码发送次数已达上限")
        else -> {
            smsSent.merge(phone, 1, Int::plus)
            smsCodes[phone] = "%06d".format(random.nextInt(1000000))
            ok(null)
        }
    }

    private fun signUp(request: JsonObject): Answer {
        val phone = request.str("phone")
        val interests = request.getAsJsonArray("interests")?.size() ?: 0
        return when {
            request.str("nickname").isBlank() -> fail(-1, "请选择昵称")
            request.long("gender") !in 1L..2L -> fail(-1, "请选择性别")
            interests !in 1..4 -> fail(-1, "请选择1到4个兴趣")
            phone.isNotEmpty() && data.users.any { it.mobile == phone } -> fail(-1, "手机号已注册")
            else -> {
                val user = UserRecord(data.users.maxOf { it.id } + 1, phone, "",
                    request.str("nickname"), false, 0, 0, 0, request.obj("weChatUser")?.str("code") ?: "",
                    request.obj("qqUser")?.str("openid") ?: "")
                data.users.add(user)
                ok(public(user))
            }
        }
    }

    /** Channel 1 pays on an H5 page, channel 2 in WeChat: VIP items (type 1) in its mini program, others natively. */
    private fun deposit(user: UserRecord, itemId: Long, channel: Int): Answer {
        val item = data.categories.flatMap { it.items }.find { it.id == itemId } ?: return fail(-1, "商品不存在")
        val tradeNo = "T${System.currentTimeMillis()}${orders.size + 1}"
        val (payType, payData) = when (channel) {
            1 -> 11 to mapOf("url" to "http://localhost:$port/pay/$tradeNo", "browser" to data.h5InBrowser)
            // The sign is the trade number's hash code in hexadecimal, not a signature computed
            // over the parameters as WeChat Pay's server produces.
            2 -> if (item.type == 1) 14 to mapOf("userName" to data.miniProgram, "path" to "pages/pay?tradeNo=$tradeNo")
            else 13 to mapOf("appId" to data.config.str("weChatAppId"), "nonceStr" to random.nextInt().toString(16),
                "sign" to tradeNo.hashCode().toString(16), "packageValue" to "Sign=WXPay", "prepayId" to "wx$tradeNo",
                "partnerId" to "1900000000", "timestamp" to (System.currentTimeMillis() / 1000).toString())
            else -> return fail(-1, "不支持的充值方式")
        }
        orders[tradeNo] = Order(user, item)
        return ok(mapOf("payType" to payType, "data" to gson.toJson(payData), "tradeNo" to tradeNo, "channelType" to channel))
    }

    private fun public(user: UserRecord) =
        gson.toJsonTree(user).asJsonObject.apply { remove("password"); remove("weChat"); remove("qq") }

    private fun ok(data: Any?) = Answer(0, "", data)

    private fun fail(code: Int, message: String) = Answer(code, message, null)

    private fun JsonObject.str(name: String) = get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    private fun JsonObject.long(name: String) = str(name).toDoubleOrNull()?.toLong() ?: 0

    private fun JsonObject.obj(name: String) = get(name)?.takeIf { it.isJsonObject }?.asJsonObject
}

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 8765)
    println("Stand-in server on http://localhost:${server.port}")
}
