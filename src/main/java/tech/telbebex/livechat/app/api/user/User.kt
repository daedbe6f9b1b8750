package tech.telbebex.livechat.app.api.user

/** vipUntil is a time in milliseconds; the VIP is in use until then. */
class User(val id: Long, val mobile: String, val nickname: String, val teenMode: Boolean, val vipUntil: Long,
           val balance: Long, val points: Long) {
    fun vipInUse() = vipUntil > System.currentTimeMillis()
}
