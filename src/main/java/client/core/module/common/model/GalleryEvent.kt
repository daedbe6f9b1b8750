package client.core.module.common.model

import tech.telbebex.livechat.app.api.chat.PopupMessage

/** A request to open the gallery on [images] at [index]. */
class GalleryEvent(val images: List<PopupMessage>, val index: Int, val mode: Int)
