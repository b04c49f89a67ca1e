package com.sysabex.gollercepte.utils

import android.content.Context
import android.content.Intent
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.sysabex.gollercepte.view.activities.NewsDetailActivity
import com.sysabex.gollercepte.view.activities.YaaniNewsDetailActivity
import com.weltato.sysabexGollerCepte.MainActivity

/**
 * The screen a tapped push or a deep link opens. "news", "match" and "video" pushes with an id open
 * that news item, match or video (the video through MainActivity's bestVideoId); "url" with a url
 * opens the page under the push title. A numeric category is a MainActivity page id ("to": 2 live
 * scores, 10 today on TV, 12 GolMB). Anything else opens MainActivity, which acts on the deepKey
 * and url Splash puts on the intent.
 */
class NotificationUtils(
    private val category: String?,
    private val id: String?,
    private val url: String?,
    private val title: String?,
    deepKey: String?,
    private val context: Context
) {

    fun getIntent(): Intent? {
        when {
            category == "news" && !id.isNullOrEmpty() ->
                return NewsDetailActivity.newIntent(context, id, "push", "Bildirim", NewsDetailActivity.IntentType.Push)
            category == "match" && !id.isNullOrEmpty() ->
                return Intent(context, MatchDetailActivity::class.java).putExtra("MatchId", id).putExtra("from", "push")
            category == "url" && !url.isNullOrEmpty() ->
                return YaaniNewsDetailActivity.newIntent(context, url, title ?: "")
        }
        val main = Intent(context, MainActivity::class.java)
        if (category == "video" && !id.isNullOrEmpty()) main.putExtra("bestVideoId", id)
        if (category?.toIntOrNull() != null) main.putExtra("to", category)
        return main
    }
}
