package client.core.module.common.me

import androidx.fragment.app.Fragment

/** The me tab of the main screen. */
class MeFragment : Fragment()
