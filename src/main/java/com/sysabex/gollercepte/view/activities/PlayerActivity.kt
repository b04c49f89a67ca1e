/*
 * Shows player details. startInstance puts the player id and source into the intent, and onCreate
 * reads them back and passes them to the PlayerFragment found in the layout through getPlayerData.
 * The header text is set directly to a fixed string, while myTitle gives the base class a string
 * resource.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import com.sysabex.gollercepte.view.fragments.PlayerFragment
import com.sysabex.gollercepte1903.R

class PlayerActivity : FragmentContainerActivity() {

    companion object {
        /**
         * The extra keys "playerId" and "source" must match the keys that onCreate reads.
         */
        fun startInstance(playerId: String, context: Context, mSource : String): Intent {
            return Intent(context, PlayerActivity::class.java).apply {
                this.putExtra("playerId", playerId)
                this.putExtra("source", mSource)
            }
        }
    }

    private fun updateTitle(title: String) {
        findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.team_name_tv).apply {
            text = title
        }
    }


    override val myTitle: String
        get() = getString(com.sysabex.resourcemodule.R.string.title_player)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws an exception if no PlayerFragment is registered under this id.
        var player = supportFragmentManager.findFragmentById(R.id.confirmationFragment) as PlayerFragment
        updateTitle("FUTBOLCU DETAY")
        val playerId = intent?.extras?.getString("playerId")
        val mSource = intent?.extras?.getString("source")
        // With no id, nothing is loaded and nothing is logged. A blank id such as "  " is logged
        // and ends onCreate early. Any other id is passed on with a source that may be null.
        playerId?.let {
            if (playerId.isBlank()) {
                Log.e("PlayerActivity", "PlayerId must be not null or empty")
                return
            }
            player.getPlayerData(playerId, mSource)
        }

    }

    override val layoutId: Int = R.layout.activity_player
}
