package com.sysabex.gollercepte.view.activities

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.weltato.sysabexGollerCepte.component.BaseActivity

/**
 * A help page: the extras "title" (the screen's title) and "url" (the page shown).
 */
class HelpDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        setContentView(WebView(this).apply {
            webViewClient = WebViewClient()
            intent.getStringExtra("url")?.let { loadUrl(it) }
        })
    }
}
