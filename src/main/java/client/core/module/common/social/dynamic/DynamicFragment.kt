package client.core.module.common.social.dynamic

import androidx.fragment.app.Fragment

/** The dynamic tab of the main screen. */
class DynamicFragment : Fragment()
