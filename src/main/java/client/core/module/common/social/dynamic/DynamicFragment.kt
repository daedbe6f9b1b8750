package client.core.module.common.social.dynamic

import androidx.fragment.app.Fragment

class DynamicFragment : Fragment()
