package client.core.module.common.social.chat

import androidx.fragment.app.Fragment

class ChatFragment : Fragment()
