package client.core.module.common.social.chat

import androidx.fragment.app.Fragment

/** The chat tab of the main screen. */
class ChatFragment : Fragment()
