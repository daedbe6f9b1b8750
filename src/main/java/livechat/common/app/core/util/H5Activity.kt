package livechat.common.app.core.util

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import livechat.common.app.core.adapter.NavConfig
import tech.telbebex.livechat.app.R

/** The in-app H5 page: the "url" extra in a WebView under a nav bar titled with the "title" extra. */
class H5Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_h5, null)
        setContentView(root)
        NavConfig(intent.getStringExtra("title").orEmpty()).bind(root)
        root.findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            loadUrl(intent.getStringExtra("url")!!)
        }
    }
}
