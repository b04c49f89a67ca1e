/*
 * Screen that shows a back icon and the leagues title in its header. Its companion builds the
 * launch intent, packing a tournament list and a flag into extras. The lifecycle hooks onFindViews
 * and onFailCreate are left empty.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.network.services.fixture.tournamentsreponse.Tournament
import com.sysabex.gollercepte1903.R

class LeagueListActivity : TtsActivity() {
    companion object {
        const val REQUEST_CODE = 12
        /**
         * The leagues are copied into an ArrayList because the parcelable-list extra takes one.
         * When leagues is null, neither extra is added, so includeStages is dropped as well:
         * createIntent(ctx, true, null) yields an intent with no extras.
         */
        fun createIntent(context: Context, includeStages: Boolean, leagues: List<Tournament>?): Intent {
            val intent = Intent(context, LeagueListActivity::class.java)
            if (leagues != null) {
                intent.putParcelableArrayListExtra("leagues", ArrayList(leagues))
                intent.putExtra("seasonsIncluded", includeStages)
            }
            return intent
        }
    }


    override fun onFindViews() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_league_list)

        val backIcon: ImageView? = findViewById(com.weltato.sysabexGollerCepte.R.id.back_icon)
        backIcon?.setOnClickListener {
            onBackPressed()
        }
        var viewTitle: TextView = findViewById(com.weltato.sysabexGollerCepte.R.id.team_name_tv)
        viewTitle.setText(this.getResources().getString(com.sysabex.resourcemodule.R.string.title_leagues))
    }

    override fun onFailCreate(isOK: Boolean) {
    }
}
