package livechat.common.app.core.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import livechat.common.app.core.adapter.NavConfig
import livechat.common.app.core.money.DepositViewModel
import livechat.common.app.core.money.PointStoreViewModel
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.money.DepositActivity
import tech.telbebex.livechat.app.money.PointStoreActivity

/** A screen's root view under its nav bar; each value set shows at once. */
open class ScreenBinding(val root: View) {
    var navConfig: NavConfig? = null
        set(value) {
            field = value
            value?.bind(root)
        }

    fun text(id: Int, value: Any?) {
        root.findViewById<TextView>(id).text = value.toString()
    }
}

/** The deposit screen: balance, category tabs and pages, pay buttons calling startDeposit(1, 2 or 3). */
class ActivityDepositBinding(root: View) : ScreenBinding(root) {
    val vpDeposit: ViewPager = root.findViewById(R.id.vpDeposit)
    val tabs = TitleTabs(root.findViewById(R.id.tabLayout))
    var handler: DepositActivity? = null
    var viewModel: DepositViewModel? = null
        set(value) {
            field = value
            text(R.id.tvBalance, value?.balance)
        }

    init {
        listOf(R.id.payAlipay, R.id.payWechat, R.id.payManual).forEachIndexed { i, id ->
            root.findViewById<View>(id).setOnClickListener { handler?.startDeposit(i + 1) }
        }
    }
}

/** The category tab strip. */
class TitleTabs(val tabLayout: TabLayout) {
    fun addTitle(name: String) = tabLayout.addTab(tabLayout.newTab().setText(name))

    fun setupWithViewPager(viewPager: ViewPager) = tabLayout.setupWithViewPager(viewPager)
}

/** The points store: the user's points, the item list and the exchange button. */
class ActivityPointStoreBinding(root: View) : ScreenBinding(root) {
    val rvPointItem: RecyclerView = root.findViewById(R.id.rvPointItem)
    var handler: PointStoreActivity? = null
    var viewModel: PointStoreViewModel? = null
        set(value) {
            field = value
            text(R.id.tvPoints, value?.points)
        }

    init {
        root.findViewById<View>(R.id.btnExchange).setOnClickListener { viewModel?.exchange() }
    }
}

/** The support dialog's content (manual deposit, SMS code help): a tip above the support WeChat ids. */
class DialogDepositKefuBinding(val root: View) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    var tip: CharSequence? = null
        set(value) {
            field = value
            root.findViewById<TextView>(R.id.tip).text = value
        }

    /** The sign-in screen's call for the same tip. */
    fun setTip(tip: String) {
        this.tip = tip
    }

    companion object {
        fun inflate(inflater: LayoutInflater) =
            DialogDepositKefuBinding(inflater.inflate(R.layout.dialog_deposit_kefu, null))
    }
}
