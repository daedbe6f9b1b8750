package livechat.common.app.core.databinding

import android.view.View
import android.widget.TextView
import livechat.common.app.core.callback.WechatCopyCallback
import tech.telbebex.livechat.app.R
import tech.telbebex.livechat.app.api.money.DepositItem
import tech.telbebex.livechat.app.api.money.PointItem

/** The ids under which BindingAdapter hands values to a row. */
object BR {
    const val handler = 20
    const val item = 25
    const val wechat = 55
}

/** A list row's views; setVariable applies the value given under a BR id at once. */
abstract class RowBinding(val root: View) {
    abstract fun setVariable(id: Int, value: Any?)

    fun text(id: Int, text: String) {
        root.findViewById<TextView>(id).text = text
    }
}

/** item_point: name and points; selected rows look selected, hideLine hides the divider. */
class ItemPointBinding(root: View) : RowBinding(root) {
    override fun setVariable(id: Int, value: Any?) {
        if (id != BR.item) return
        val item = value as PointItem
        text(R.id.tvName, item.name)
        text(R.id.tvPoints, "${item.points}积分")
        root.isSelected = item.selected
        root.findViewById<View>(R.id.line).visibility = if (item.hideLine) View.INVISIBLE else View.VISIBLE
    }
}

/** item_deposit: a deposit item's name and price; selected rows look selected. */
class ItemDepositBinding(root: View) : RowBinding(root) {
    override fun setVariable(id: Int, value: Any?) {
        if (id != BR.item) return
        val item = value as DepositItem
        text(R.id.tvName, item.name)
        text(R.id.tvPrice, "¥${item.price}")
        root.isSelected = item.selected
    }
}

/** item_deposit_kefu_wechat: a support WeChat id and a button copying it through the handler. */
class ItemDepositKefuWechatBinding(root: View) : RowBinding(root) {
    private var handler: WechatCopyCallback? = null

    override fun setVariable(id: Int, value: Any?) {
        when (id) {
            BR.handler -> handler = value as WechatCopyCallback
            BR.wechat -> {
                text(R.id.tvWechat, value as String)
                root.findViewById<View>(R.id.btnCopy).setOnClickListener { handler?.copyWechat(value) }
            }
        }
    }
}
