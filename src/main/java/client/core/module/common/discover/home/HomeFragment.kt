package client.core.module.common.discover.home

import androidx.fragment.app.Fragment

/** The home tab of the main screen. */
class HomeFragment : Fragment()
