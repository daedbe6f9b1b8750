package livechat.common.app.core.money

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import livechat.common.app.core.adapter.BindingAdapter
import livechat.common.app.core.databinding.BR
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.api.money.DepositItem

/**
 * One deposit category page: the items of the category of its "type" argument, from the
 * activity's DepositViewModel. A tap selects that item, in place of the one selected before.
 */
class DepositCategoryFragment : Fragment() {
    private lateinit var adapter: BindingAdapter<DepositItem>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewModel = ViewModelProvider(requireActivity()).get(DepositViewModel::class.java)
        val type = requireArguments().getInt("type")
        val items = viewModel.depositInfo().categories.first { it.type == type }.items
        adapter = BindingAdapter(items, R.layout.item_deposit, BR.item, BR.handler, this)
        adapter.onItemSelect = { item, _ ->
            viewModel.selectedItem?.selected = false
            item.selected = true
            viewModel.selectedItem = item
            adapter.notifyDataSetChanged()
        }
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@DepositCategoryFragment.adapter
        }
    }

    /** A selection made on another page has cleared this page's one meanwhile. */
    override fun onResume() {
        super.onResume()
        adapter.notifyDataSetChanged()
    }
}
