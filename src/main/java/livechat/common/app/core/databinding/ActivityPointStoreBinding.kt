package livechat.common.app.core.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import livechat.common.app.core.adapter.NavConfig
import livechat.common.app.core.money.PointStoreViewModel
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.money.PointStoreActivity

/** The points store's views: nav bar, the user's points, the item list and the exchange button. */
class ActivityPointStoreBinding(val root: View) {
    val rvPointItem: RecyclerView = root.findViewById(R.id.rvPointItem)
    var handler: PointStoreActivity? = null

    var navConfig: NavConfig? = null
        set(value) {
            field = value
            value?.bind(root)
        }

    var viewModel: PointStoreViewModel? = null
        set(value) {
            field = value
            root.findViewById<TextView>(R.id.tvPoints).text = value?.points.toString()
        }

    init {
        root.findViewById<View>(R.id.btnExchange).setOnClickListener { viewModel?.exchange() }
    }
}
