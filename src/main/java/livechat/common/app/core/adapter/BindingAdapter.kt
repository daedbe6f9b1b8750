package livechat.common.app.core.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import livechat.common.app.core.databinding.ItemDepositBinding
import livechat.common.app.core.databinding.ItemDepositKefuWechatBinding
import livechat.common.app.core.databinding.ItemPointBinding
import livechat.common.app.core.databinding.RowBinding
import tech.telbebex.livechat.app.R

/**
 * Shows [items] in rows of [layoutId], handing each row's binding its item under [itemId] and
 * [handler] under [handlerId]; a tapped row calls onItemSelect with its item and position.
 */
class BindingAdapter<T>(
    private val items: List<T>,
    private val layoutId: Int,
    private val itemId: Int,
    private val handlerId: Int,
    private val handler: Any
) : RecyclerView.Adapter<BindingAdapter.Holder>() {

    var onItemSelect: ((T, Int) -> Unit)? = null

    class Holder(val binding: RowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return Holder(
            when (layoutId) {
                R.layout.item_point -> ItemPointBinding(view)
                R.layout.item_deposit -> ItemDepositBinding(view)
                else -> ItemDepositKefuWechatBinding(view)
            }
        )
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.setVariable(handlerId, handler)
        holder.binding.setVariable(itemId, items[position])
        holder.itemView.setOnClickListener {
            onItemSelect?.invoke(items[position], position)
        }
    }
}
