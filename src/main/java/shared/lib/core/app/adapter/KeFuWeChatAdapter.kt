package shared.lib.core.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import shared.lib.core.app.listener.WeChatCopyListener
import tech.telbebex.livechat.app.R

/**
 * Rows of support WeChat ids, each with a copy button handing the id to [listener]. itemId and
 * handlerId are the rows' binding variable ids, which the hand-written rows don't need.
 */
class KeFuWeChatAdapter(private val items: List<String>, private val layoutId: Int, itemId: Int, handlerId: Int,
                        private val listener: WeChatCopyListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view: View = holder.itemView
        view.findViewById<TextView>(R.id.wechat).text = items[position]
        view.findViewById<View>(R.id.copy).setOnClickListener { listener.copyWeChat(items[position]) }
    }

    override fun getItemCount() = items.size
}
