package client.core.module.common.discover.appoint

import androidx.fragment.app.Fragment

class AppointFragment : Fragment()
