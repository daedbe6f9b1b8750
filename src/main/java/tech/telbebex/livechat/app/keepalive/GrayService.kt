package tech.telbebex.livechat.app.keepalive

/** The second keep-alive service, alike to WhiteService. */
class GrayService : WhiteService()
