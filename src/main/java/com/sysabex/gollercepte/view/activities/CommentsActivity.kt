package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.sysabex.gollercepte.view.fragments.MatchCommentsFragment
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.showAlert

class CommentsActivity : TtsActivity() {

    companion object {

        const val EVENT_ID: String = "eventId"
        const val EVENT_TYPE: String = "eventType"
        const val TITLE: String = "title"

        /**
         * Carries the content id, the title and the source's type string under the keys above.
         */
        fun newIntent(
            context: Context,
            contentId: String,
            contentTitle: String,
            commentSource: MatchCommentsFragment.CommentSource
        ): Intent {
            val intent = Intent(context, CommentsActivity::class.java)
            intent.putExtras(Bundle().apply {
                putString(EVENT_ID, contentId)
                putString(TITLE, contentTitle)
                putString(EVENT_TYPE, commentSource.getType())
            })
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)
        val toolbar = findViewById<Toolbar>(com.weltato.sysabexGollerCepte.R.id.tool_bar)
        setSupportActionBar(toolbar)



        findViewById<AppCompatImageView>(com.weltato.sysabexGollerCepte.R.id.warn_img).visibility = View.VISIBLE

        findViewById<ImageView?>(com.weltato.sysabexGollerCepte.R.id.back_icon)?.setOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(com.weltato.sysabexGollerCepte.R.id.warn_img).setOnClickListener { showWarningAlert() }

        // Shown only when both the count container and its chat indicator exist in the layout.
        findViewById<FrameLayout?>(com.weltato.sysabexGollerCepte.R.id.layoutCommentCount)?.findViewById<ConstraintLayout?>(R.id.detail_chat)?.visibility =
            View.VISIBLE

        findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.team_name_tv).text =
            resources.getString(com.sysabex.resourcemodule.R.string.comments_cap)

    }

    override fun onFindViews() {

    }

    override fun onFailCreate(isOK: Boolean) {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The warning shows once, on the first resume while logged in. The flag is stored only
        // then, so visits while logged out do not use it up.
        if (!PrefsEncrypted.getBoolean("isCommentWarningShowed", false) && AuthenticationManager.getInstance()
                .session.isLoggedIn
        ) {
            showWarningAlert()
            PrefsEncrypted.putBoolean("isCommentWarningShowed", true)
        }
    }

    fun setChatCount(count: Int) {

        // Zero leaves the previous count on screen, and a negative count clears the text.
        if (count == 0) {
            return
        }

        findViewById<AppCompatTextView>(com.weltato.sysabexGollerCepte.R.id.txt_chat_count).text =
            if (count > 0) String.format("%d", count) else ""
    }

    fun showWarningAlert() {

        val title = resources.getString(com.sysabex.resourcemodule.R.string.warning)

        // Text comes from the encrypted-preferences key, falling back to the bundled string. The
        // dialog is not cancelable, so it closes only through OK.
        showAlert(
            title = title,
            message = PrefsEncrypted.getString(
                "feature_commentWarning_text",
                resources.getString(com.sysabex.resourcemodule.R.string.comment_warning_message)
            ),
            positiveButtonText = resources.getString(com.sysabex.resourcemodule.R.string.ok),
            isCancelable = false
        )
    }


}
