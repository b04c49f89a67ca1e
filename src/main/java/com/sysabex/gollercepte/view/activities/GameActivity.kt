package com.sysabex.gollercepte.view.activities

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.sysabex.gollercepte.viewmodel.GameViewModel
import com.sysabex.gollercepte1903.R
import com.weltato.sysabexGollerCepte.component.BaseActivity

/**
 * Bilgi Ligi: hosts the game's screens (navigation graph game_navigation in R.id.game), which
 * share one GameViewModel. A screen that handles the back key itself sets mBackPressListener;
 * rewardedAd is the rewarded video the screens load and show.
 */
class GameActivity : BaseActivity() {

    var rewardedAd: RewardedVideoAd? = null
    var mBackPressListener: OnBackPressListener? = null
    private val model by lazy { ViewModelProvider(this).get(GameViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
    }

    /** The screens hear when the game leaves or comes back to the screen. */
    override fun onResume() {
        super.onResume()
        model.onResume()
    }

    override fun onPause() {
        super.onPause()
        model.onPause()
    }

    override fun onBackPressed() {
        mBackPressListener?.onBack() ?: super.onBackPressed()
    }

    interface OnBackPressListener {
        fun onBack()
    }
}
