package shared.lib.core.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tech.telbebex.livechat.app.R

/** Binding of dialog_deposit_kefu: a tip above the list of support WeChat ids. */
class DialogDepositKefuBinding(val root: View) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    fun setTip(tip: String) {
        root.findViewById<TextView>(R.id.tip).text = tip
    }

    companion object {
        fun inflate(inflater: LayoutInflater) =
                DialogDepositKefuBinding(inflater.inflate(R.layout.dialog_deposit_kefu, null))
    }
}
