package client.core.module.common.discover.home

import androidx.fragment.app.Fragment

class HomeFragment : Fragment()
