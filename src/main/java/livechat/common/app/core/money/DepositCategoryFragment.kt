package livechat.common.app.core.money

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import livechat.common.app.core.adapter.BindingAdapter
import tech.telbebex.livechat.app.R

/** One deposit category page: the items of the category of its "type" argument; a tap selects one. */
class DepositCategoryFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        RecyclerView(inflater.context).apply {
            val viewModel = ViewModelProvider(requireActivity())[DepositViewModel::class.java]
            val type = requireArguments().getInt("type")
            val items = viewModel.depositInfo().categories.first { it.type == type }.items
            layoutManager = LinearLayoutManager(context)
            adapter = BindingAdapter(items, R.layout.item_point, 25, 20, this@DepositCategoryFragment).apply {
                onItemSelect = { item, _ ->
                    viewModel.selectedItem?.selected = false
                    item.selected = true
                    viewModel.selectedItem = item
                    notifyDataSetChanged()
                }
            }
        }

    /** Shows that a selection on another page has cleared this page's one. */
    override fun onResume() {
        super.onResume()
        (view as RecyclerView).adapter!!.notifyDataSetChanged()
    }
}
