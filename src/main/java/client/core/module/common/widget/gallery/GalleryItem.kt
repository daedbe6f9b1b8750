package client.core.module.common.widget.gallery

import tech.telbebex.livechat.app.api.chat.PopupMessage

class GalleryItem(val message: PopupMessage)
