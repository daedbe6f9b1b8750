package livechat.common.app.core.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tech.telbebex.livechat.app.R

/** The manual-deposit dialog's content: a tip and the list of support WeChat ids. */
class DialogDepositKefuBinding(val root: View) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    var tip: String? = null
        set(value) {
            field = value
            root.findViewById<TextView>(R.id.tip).text = value
        }

    companion object {
        fun inflate(inflater: LayoutInflater) =
            DialogDepositKefuBinding(inflater.inflate(R.layout.dialog_deposit_kefu, null))
    }
}
