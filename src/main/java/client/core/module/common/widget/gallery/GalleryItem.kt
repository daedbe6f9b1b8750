package client.core.module.common.widget.gallery

import tech.telbebex.livechat.app.api.chat.PopupMessage

/** One page of the gallery. */
class GalleryItem(val message: PopupMessage)
