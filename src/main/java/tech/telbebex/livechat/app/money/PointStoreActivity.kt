/*
 * Shows a single-select list of point-exchange items and confirms successful exchanges. The view
 * model's pointList fills the shared pointItems list that the BindingAdapter displays and keeps
 * one item selected when the list is non-empty. Tapping a row moves the selection and hides the
 * divider lines around it. Observers are attached before loadPoints is called.
 */
package tech.telbebex.livechat.app.money

import androidx.recyclerview.widget.LinearLayoutManager
import livechat.common.app.core.adapter.BindingAdapter
import livechat.common.app.core.adapter.NavConfig
import livechat.common.app.core.base.BaseVmActivity
import livechat.common.app.core.databinding.ActivityPointStoreBinding
import livechat.common.app.core.money.PointStoreViewModel
import livechat.common.app.core.util.ToastUtil
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.api.Response
import tech.telbebex.livechat.app.api.money.PointItem

class PointStoreActivity : BaseVmActivity<PointStoreViewModel, ActivityPointStoreBinding>() {

    /**
     * The same instance the adapter displays, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val pointItems = ArrayList<PointItem>()

    private lateinit var adapter: BindingAdapter<PointItem>

    private var fromIntent = false

    override fun getViewModelClass() = PointStoreViewModel::class.java

    override fun getLayoutId() = R.layout.activity_point_store

    override fun initView() {
        binding.navConfig = NavConfig(
            center = "积分兑换",
            showLeftImg = true
        )
        fromIntent = intent.getBooleanExtra("from", false)
        binding.handler = this
        binding.rvPointItem.isNestedScrollingEnabled = false
        binding.rvPointItem.layoutManager = LinearLayoutManager(this)
        adapter = BindingAdapter(
            pointItems,
            R.layout.item_point,
            25,
            20,
            this
        )
        // Selecting position 2 clears every hideLine and the old selection, then marks item 2 as
        // selected with hideLine set and also sets hideLine on item 1; position 0 has no row above
        // it.
        adapter.onItemSelect = { _, position ->
            pointItems.filter { it.hideLine }.forEach {
                it.hideLine = false
            }
            pointItems.firstOrNull { it.selected }?.selected = false
            pointItems[position].selected = true
            pointItems[position].hideLine = true
            if (position > 0) {
                pointItems[position - 1].hideLine = true
            }
            adapter.notifyDataSetChanged()
        }
        binding.rvPointItem.adapter = adapter
        binding.viewModel = viewModel
        viewModel.result.observe(this, {
            val response = it as Response<*>
            when (response.protocol) {
                // points exchanged
                1 -> {
                    ToastUtil.show("兑换成功")
                    binding.viewModel = viewModel
                }
            }
        })
        viewModel.pointList.observe(this, {
            // select the first item when the new list has no selection
            if (it.firstOrNull { item -> item.selected } == null) {
                if (it.isNotEmpty()) {
                    it[0].selected = true
                }
            }
            pointItems.clear()
            pointItems.addAll(it)
            adapter.notifyDataSetChanged()
        })
        // Called after both observers are registered, so the first list and result are not missed.
        viewModel.loadPoints()
    }

}
