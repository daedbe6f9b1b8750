package livechat.common.app.core.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import livechat.common.app.core.callback.WechatCopyCallback
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.api.money.DepositItem
import tech.telbebex.livechat.app.api.money.PointItem

/**
 * Rows of [layoutId] for point items, deposit items or support WeChat ids (copied through [handler]);
 * a tapped row calls onItemSelect. [itemId] and [handlerId] are the rows' variable ids.
 */
class BindingAdapter<T>(
    private val items: List<T>, private val layoutId: Int, itemId: Int, handlerId: Int, private val handler: Any
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemSelect: ((T, Int) -> Unit)? = null

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView
        fun show(name: String, value: String = "", selected: Boolean = false) {
            row.findViewById<TextView>(R.id.tvName).text = name
            row.findViewById<TextView>(R.id.tvValue)?.text = value
            row.isSelected = selected
        }
        when (val item = items[position]) {
            is PointItem -> {
                show(item.name, "${item.points}积分", item.selected)
                row.findViewById<View>(R.id.line).visibility = if (item.hideLine) View.INVISIBLE else View.VISIBLE
            }
            is DepositItem -> show(item.name, "¥${item.price}", item.selected)
            is String -> {
                show(item)
                row.findViewById<View>(R.id.btnCopy).setOnClickListener { (handler as WechatCopyCallback).copyWechat(item) }
            }
        }
        row.setOnClickListener { onItemSelect?.invoke(items[position], position) }
    }
}

/** The deposit category pages with their tab titles. */
class DepositPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>, private val titles: List<String>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int) = titles[position]
}

/** A screen's nav bar (layout_nav_bar): title, right text and its click, back image that finishes. */
class NavConfig(
    val center: String, val rightText: String? = null, val rightClickEvent: (() -> Unit)? = null,
    val showLeftImg: Boolean = true
) {
    fun bind(root: View) {
        root.findViewById<TextView>(R.id.navTitle).text = center
        root.findViewById<TextView>(R.id.navRight).apply {
            text = rightText
            setOnClickListener { rightClickEvent?.invoke() }
        }
        root.findViewById<View>(R.id.navBack).apply {
            visibility = if (showLeftImg) View.VISIBLE else View.GONE
            setOnClickListener { (root.context as Activity).finish() }
        }
    }
}
