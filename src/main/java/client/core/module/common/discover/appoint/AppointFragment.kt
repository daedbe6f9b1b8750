package client.core.module.common.discover.appoint

import androidx.fragment.app.Fragment

/** The appointment tab of the main screen. */
class AppointFragment : Fragment()
