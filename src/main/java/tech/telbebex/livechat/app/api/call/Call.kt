package tech.telbebex.livechat.app.api.call

/** A call offered by the server; type 1 is voice, 2 video. */
class Call(val type: Int, val from: String = "")
