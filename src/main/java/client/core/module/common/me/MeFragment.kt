package client.core.module.common.me

import androidx.fragment.app.Fragment

class MeFragment : Fragment()
