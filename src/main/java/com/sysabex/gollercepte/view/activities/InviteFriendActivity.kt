/*
 * Mostly static screen: it installs the toolbar as the action bar and shows the invite-friend
 * title in a header text view. Both the header back icon and the system back go through
 * onTtsBackPressed. When the screen was started with an ACTION_VIEW intent and has a declared
 * parent, it finishes and goes up to that parent, rebuilding the back stack when needed.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder

import com.weltato.sysabexGollerCepte.component.TtsActivity

class InviteFriendActivity : TtsActivity() {

    companion object{
        fun newIntent(context: Context): Intent {
            return Intent(context, InviteFriendActivity::class.java)
        }
    }

    override fun onFindViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.sysabex.gollercepte1903.R.layout.activity_invite_friend)

        val toolbar: Toolbar = findViewById(com.weltato.sysabexGollerCepte.R.id.tool_bar)
        setSupportActionBar(toolbar)

        // Nullable because the layout may have no back icon; in that case no listener is set.
        val backIcon: ImageView? = findViewById(com.weltato.sysabexGollerCepte.R.id.back_icon)
        backIcon?.setOnClickListener {
            onBackPressed()
        }

        var viewTitle: TextView = findViewById(com.weltato.sysabexGollerCepte.R.id.team_name_tv)
        viewTitle.setText(this.getResources().getString(com.sysabex.resourcemodule.R.string.title_invite_friend))

    }

    override fun onBackPressed() {
        onTtsBackPressed {
            // Only ACTION_VIEW launches take the parent-navigation path; any other launch uses the
            // default back behaviour.
            if (intent.action == Intent.ACTION_VIEW) {
                val upIntent = NavUtils.getParentActivityIntent(this)
                if (upIntent != null) {
                    // Finishes this screen before starting or returning to the parent.
                    finish()
                    // A new task stack with the parent is built when NavUtils says the parent
                    // belongs to another task, or when this screen is the root of its task, where
                    // plain back would leave the app; otherwise it navigates up within the current
                    // task.
                    if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot) {
                        TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities()
                    } else {
                        NavUtils.navigateUpTo(this, upIntent)
                    }
                } else {
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
        }

    }

    override fun onFailCreate(isOK: Boolean) {

    }
}
