/*
 * Shows a horizontal, scaling carousel of quiz applications and lets the user pick one, then play,
 * or open the leaderboard, profile, settings or an award page. onViewCreated registers an observer
 * on the game view model's application list, and onResume requests that list, so each resume
 * refreshes the carousel. Results are filtered against a comma-separated list of unsupported game
 * ids before they reach the adapter. Scrolling to an item passes its game to the view model, and
 * play calls onNewGameScreen on that same view model.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.databinding.ItemGameSelectionBinding
import com.sysabex.gaming.library.api.model.api.response.QuizApplication
import com.sysabex.gaming.library.api.model.ws.response.Game
import com.sysabex.gaming.library.api.model.ws.response.GameType
import com.sysabex.gollercepte.utils.DelayCheckClickListener
import com.sysabex.gollercepte.view.GameRewardedContainerView
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.checkLastClickTime
import com.sysabex.utils.navigateDestination
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class GameSelectFragment : GameBaseFragment(), View.OnClickListener,
    GameRewardedContainerView {

    val quizList = mutableListOf<QuizApplication>()
    /**
     * Read once, when the fragment instance is constructed; a null value excludes no games.
     */
    val unSupportedGameConfig: String? =
        AdvertisementManager.getInstance().get("feature.game.android.unsupported")

    init {
        layoutId = R.layout.game_select_screen
    }

    private fun setListAdapter() {
        val discreteScrollView = requireView().findViewById<DiscreteScrollView>(R.id.rv)
        discreteScrollView.setOrientation(DSVOrientation.HORIZONTAL)
        val gameListAdapter = AppListAdapter(this)

        val unSupportedList = unSupportedGameConfig?.split(",") ?: emptyList()
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so
        // recreating the view does not stack observers.
        mGameViewModel?.liveApplicationList?.observe(viewLifecycleOwner) {
            mGameViewModel?.hideProgress()
            // A null or empty result leaves the adapter untouched, so the previous list stays on
            // screen; progress is hidden either way.
            if(!it.isNullOrEmpty()){
                val list = mutableListOf<QuizApplication>()
                it.forEach {
                    // Each game id is turned into a trimmed string and matched exactly against the
                    // split entries. For example, config "12,40" gives ["12","40"], so an
                    // application whose game id is 40 is dropped and one with 41 is kept.
                    if(!unSupportedList.contains("${it.game?.id?.toString()?.trim()}")){
                        list.add(it)
                    }
                }
                gameListAdapter.update(list)
            }
        }

        // Off-centre items shrink to 80% of their size as they scroll away from the middle.
        discreteScrollView.setItemTransformer(ScaleTransformer.Builder().setMinScale(0.8f).build())
        discreteScrollView.adapter = gameListAdapter

        // view is the holder now in the centre; when it is null, a GameEmptyFragment is shown
        // through the child fragment manager instead.
        discreteScrollView.addOnItemChangedListener { view, adapterPosition ->
            if (view != null) {
                view as GameSelectFragment.Holder
                mGameViewModel?.updateAppId(view.mApp?.game)
            } else {
                val gameEmptyFragment = GameEmptyFragment()
                gameEmptyFragment.show(childFragmentManager,"sa")
            }
        }
    }

    private fun startGame() {
        mGameViewModel?.let {
            it.onNewGameScreen(requireActivity())
        }
    }

    /**
     * mApp and mGame change only when bind() gets a non-null application, so a holder rebound with
     * null keeps its previous values.
     */
    inner class Holder(val binding: ItemGameSelectionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        var mApp: QuizApplication? = null
        var mGame: Game? = null

        fun bind(remoteApplication: QuizApplication?) {
            binding.root.setOnClickListener(DelayCheckClickListener(ItemClickHandler(this@GameSelectFragment)))

            // isChallange drives every challenge-specific look below: card and gift drawables,
            // white instead of black text, and a visible mega image (INVISIBLE otherwise, so it
            // still takes up space).
            val isChallange: Boolean =
                remoteApplication?.game?.gameType == GameType.CHALLENGE_GAME
            // Visibility is settled in two steps: a null awardText hides the gift here, and the
            // check inside let also hides it for an empty string. For example, "" first makes it
            // VISIBLE and then GONE.
            if (remoteApplication?.game?.awardText == null) {
                binding.awardImg.visibility = View.GONE
            } else {
                binding.awardImg.visibility = View.VISIBLE
            }
            // Arrangement the Image
            binding.imgBg.setImageDrawable(
                ContextCompat.getDrawable(
                    binding.root.context,
                    if (isChallange) R.drawable.bg_game_card_challenge else R.drawable.bg_game_card_casual
                )
            )
            binding.awardImg.setImageDrawable(
                ContextCompat.getDrawable(
                    binding.root.context,
                    if (isChallange) R.drawable.bg_game_gift_challenge else R.drawable.bg_game_gift_casual,
                )
            )
            binding.textView29.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (isChallange) R.color.white else R.color.black
                )
            )
            binding.liveText.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (isChallange) R.color.white else R.color.black
                )
            )

            binding.tvRemainingTime.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (isChallange) R.color.white else R.color.black
                )
            )

            binding.imgMega.setVisibility(
                if (isChallange) View.VISIBLE else View.INVISIBLE
            )

            remoteApplication?.let {
                if ((remoteApplication.game?.awardText ?: "").isEmpty()) {
                    binding.awardImg.visibility = View.GONE
                }

                mApp = remoteApplication
                mGame = mApp?.game
                // Copies the application id into the game object, which is the same instance later
                // passed to updateAppId.
                mGame?.applicationId = remoteApplication.id
                binding.app = it

                binding.awardImg.setOnClickListener(
                    DelayCheckClickListener(
                        {
                            // The application is stored on the view model before navigation
                            // starts.
                            mGameViewModel?.currentApplication = mApp
                            binding.root.navigateDestination(
                                R.id.game_award
                            )
                        })
                )

                // Applies the binding now, so a recycled holder shows its new application at once
                // rather than on the next frame.
                binding.executePendingBindings()
            }
        }

    }

    override fun onClick(v: View?) {
        if (v == null) return
        // A click is dropped when checkLastClickTime() returns true; ids not listed below are
        // ignored.
        if (checkLastClickTime()) {
            return
        }
        when (v.id) {
            R.id.settings_card -> {
                navigateDestination(
                    R.id.gameSettingsFragment
                )
            }

            R.id.play_button -> {
                startGame()
            }

            R.id.leader_button -> {
                navigateDestination(
                    R.id.leaderBoardFragment
                )
            }

            R.id.profile_button -> {
                navigateDestination(
                    R.id.gameProfileFragment
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from another screen re-requests the list; results
        // arrive through the observer set up in setListAdapter.
        mGameViewModel?.getApplicationList()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setListAdapter()

        mGameViewModel?.isGameStarting = false

        // Initiliase the buttons
        requireView().findViewById<AppCompatButton>(R.id.back).setOnClickListener {
            // Back finishes the whole activity rather than popping the navigation stack.
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.profile_button)
            .setOnClickListener(this@GameSelectFragment)
        requireView().findViewById<ImageView>(R.id.leader_button)
            .setOnClickListener(this@GameSelectFragment)
        requireView().findViewById<ImageView>(R.id.play_button)
            .setOnClickListener(this@GameSelectFragment)
        requireView().findViewById<AppCompatButton>(R.id.settings_card)
            .setOnClickListener(this@GameSelectFragment)

        val manager =
            AdvertisementManager.getInstance()
        // The banner is requested only when this key is enabled; its callback hides imageView5.
        if (manager.isEnabled("ad.bannerGamePicker")) {
            // Manage the banner view
            manager.showSingleBannerAd(
                "ad.bannerGamePicker",
                requireContext(),
                requireView().findViewById<FrameLayout>(
                    R.id.fl_banner
                ),
                {
                    // The view may already be destroyed when the ad callback runs.
                    this@GameSelectFragment.view?.findViewById<ImageView>(
                        R.id.imageView5
                    )?.visibility =
                        View.GONE
                },
            )
        }

    }

}
