/*
 * Gives screens a common shell made of a toolbar, window title and back handling, with each
 * subclass supplying only its layout and title.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder

import com.weltato.sysabexGollerCepte.component.TtsActivity

/**
 * onCreate inflates the subclass layout, then wires whichever toolbar and back icon it contains;
 * the toolbar home button and the back icon both lead to onBackPressed.
 */
abstract class FragmentContainerActivity : TtsActivity() {

    override fun onFailCreate(isOK: Boolean) {

    }


    abstract val layoutId: Int
    abstract val myTitle: String?

    private fun setActionBar(bar: Toolbar) {
        this.setSupportActionBar(bar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(com.sysabex.resourcemodule.R.drawable.ic_back)
    }

    override fun onBackPressed() {
        // The back logic runs as the block passed to onTtsBackPressed.
        onTtsBackPressed {
            // Only a screen opened by ACTION_VIEW navigates to its declared parent; every other
            // launch does a normal back.
            if (intent.action == Intent.ACTION_VIEW) {
                val upIntent = NavUtils.getParentActivityIntent(this)
                upIntent?.let {
                    // This screen is finished first, and either a rebuilt task stack or the
                    // existing parent is then brought up.
                    finish()

                    if (NavUtils.shouldUpRecreateTask(this, it) || isTaskRoot) {
                        // This activity is NOT part of this app's task, so create a new task
                        // when navigating up, with a synthesized back stack.
                        TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                            // Navigate up to the closest parent
                            .startActivities()
                    } else {
                        NavUtils.navigateUpTo(this, upIntent)
                    }


                } ?: run {
                    // With no declared parent the default back behaviour is used.
                    super.onBackPressed()
                }


            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                onBackPressed()
        }
        // The home item is still passed to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        // Of the two toolbar ids, only toolbarMain gets the hidden title and the custom up arrow;
        // if both exist, tool_bar is set last and becomes the action bar.
        findViewById<Toolbar>(com.weltato.sysabexGollerCepte.R.id.toolbarMain)?.let {
            setActionBar(it)
        }
        findViewById<Toolbar>(com.weltato.sysabexGollerCepte.R.id.tool_bar)?.let {
            setSupportActionBar(it)
        }

        setWindowTitle(myTitle ?: "")

        findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.back_icon)?.setOnClickListener {
            onBackPressed()
        }

    }

    override fun onFindViews() {

    }

    /**
     * Writes the title into whichever of the two title views the layout has.
     */
    fun setWindowTitle(title: String) {
        findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.team_name_tv)?.let {
            it.text = title

        }

        findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.tvTopBarMainTitle)?.let {
            it.text = title

        }
    }
}
