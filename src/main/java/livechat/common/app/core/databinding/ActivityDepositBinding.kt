package livechat.common.app.core.databinding

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import livechat.common.app.core.adapter.NavConfig
import livechat.common.app.core.money.DepositViewModel
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.money.DepositActivity

/** The deposit screen's views: nav bar, balance, category tabs and pages, and the three pay buttons. */
class ActivityDepositBinding(val root: View) {
    val vpDeposit: ViewPager = root.findViewById(R.id.vpDeposit)
    val tabs = TitleTabs(root.findViewById(R.id.tabLayout))
    var handler: DepositActivity? = null

    var navConfig: NavConfig? = null
        set(value) {
            field = value
            value?.bind(root)
        }

    var viewModel: DepositViewModel? = null
        set(value) {
            field = value
            root.findViewById<TextView>(R.id.tvBalance).text = value?.balance.toString()
        }

    init {
        listOf(R.id.payAlipay, R.id.payWechat, R.id.payManual).forEachIndexed { index, id ->
            root.findViewById<View>(id).setOnClickListener { handler?.startDeposit(index + 1) }
        }
    }
}

/** The category tab strip: titles added one by one, or taken from a pager's adapter. */
class TitleTabs(val tabLayout: TabLayout) {
    fun addTitle(name: String) = tabLayout.addTab(tabLayout.newTab().setText(name))

    fun setupWithViewPager(viewPager: ViewPager) = tabLayout.setupWithViewPager(viewPager)
}
