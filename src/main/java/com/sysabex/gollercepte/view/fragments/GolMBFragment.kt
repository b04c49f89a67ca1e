/*
 * Shows a pull-to-refresh list that merges playable tournaments with the signed-in user's played
 * matches. From it the user can start a goal game on a playable match, or claim earned MB on a
 * played one after a rewarded video. Each network call is a Retrofit enqueue whose callbacks add
 * and clear a progress under the call's own tag, or just stop the swipe spinner during a refresh.
 * The two list fetches each store their result in a field and set a done flag, and updateData
 * passes both results to the adapter only once both flags are set. Ads fill a banner container and
 * may restyle the toolbar, which onDetach puts back.
 */
package com.sysabex.gollercepte.view.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.weltato.sysabexGollerCepte.AccountAccessManager
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.entertainment.ClaimEarnedMBRequest
import com.weltato.sysabexGollerCepte.network.services.entertainment.ClaimEarnedMBResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.EntertainmentService
import com.weltato.sysabexGollerCepte.network.services.entertainment.EntertaintmentTournament
import com.weltato.sysabexGollerCepte.network.services.entertainment.PlayGoalMBRequest
import com.weltato.sysabexGollerCepte.network.services.entertainment.PlayGoalMBResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.PlayedMatch
import com.weltato.sysabexGollerCepte.network.services.entertainment.PlayedMatchesResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.UserClaimsResponse
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.weltato.sysabexGollerCepte.utils.Logger
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.view.activities.ConfirmationActivity
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.sysabex.gollercepte.view.adapters.PlayedMatchesRVAdapter
import com.sysabex.utils.SspManager
import com.sysabex.utils.showAlert

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as both click listeners of PlayedMatchesRVAdapter, passing itself for each when it builds
 * the adapter in onViewCreated.
 */
class GolMBFragment : BaseFragment(), PlayedMatchesRVAdapter.PlayedMatchClickListener,
    PlayedMatchesRVAdapter.PlayableMatchClickListener {

    /**
     * Built once per fragment instance; every request in this class goes through it.
     */
    private val entertainmentService: EntertainmentService = ServiceGenerator.createService(EntertainmentService::class.java)
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; the starting 0 lets the
     * first click through, and only isClickDisabled reads or writes it.
     */
    private var lastTimeClicked = 0L
    private var playedMatchesAdapter: PlayedMatchesRVAdapter? = null

    /**
     * Latest successful results of the two fetches, kept so whichever callback arrives second can
     * pass both to updateData; a failed fetch does not clear them, so the previous data stays in
     * use.
     */
    private var playedMatchesResponse: PlayedMatchesResponse? = null
    private var matches: List<EntertaintmentTournament>? = null

    /**
     * Last claims response; the play dialog's click listener reads this field when tapped rather
     * than a copy taken when the dialog opened.
     */
    private var userClaims: UserClaimsResponse? = null

    /**
     * Each flag is set false when its fetch starts and true when its callback runs, on success or
     * failure; updateData waits for both.
     */
    private var isPlayableFetched = false
    private var isPlayedFetched = false

    /**
     * Set when a rewarded video loads; onResume, onStop and onDetach forward resume, pause and
     * destroy to it.
     */
    private var mRewardedVideoAd: RewardedVideoAd? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both fetches start together; neither waits for the other, because updateData merges only
        // after both flags are set.
        fetchPlayedMatches()
        fetchEntertainmentMatches()

        requireView().findViewById<SwipeRefreshLayout>(com.weltato.sysabexGollerCepte.R.id.swipe_container)?.setOnRefreshListener {
            fetchEntertainmentMatches()
            fetchPlayedMatches()

            // Setting the spinner on keeps it showing until dismissProgresses turns it off in the
            // first finished callback.
            requireView().findViewById<SwipeRefreshLayout>(com.weltato.sysabexGollerCepte.R.id.swipe_container)?.isRefreshing =
                true
        }

        // Asks for a 320 by 100 sticky banner in flGoalMBBannerContainer; the callback gets null
        // when none was delivered.
        SspManager.getInstance().requestStickyBanner("ad.bannerGoalMBSticky", Size(320, 100),
            requireView().findViewById(com.weltato.sysabexGollerCepte.R.id.flGoalMBBannerContainer)
        ) {
            // Fall back to the regular banner when no sticky banner was delivered
            if (it == null) {
                // The fallback runs on the main dispatcher and reads view again, so a fragment
                // whose view is gone by then returns without showing an ad.
                CoroutineScope(Dispatchers.Main).launch {
                    val fragmentView = view ?: return@launch
                    AdvertisementManager.getInstance().showSingleBannerAd(
                        "ad.bannerGoalMBSticky",
                        activity, fragmentView.findViewById(com.weltato.sysabexGollerCepte.R.id.flGoalMBBannerContainer)
                    )
                }
            }
        }
    }

    /**
     * Sends the played game id to claim earned MB; only a successful response with a non-empty
     * message shows an alert, and the played list is reloaded only when that alert's button is
     * tapped.
     */
    private fun claimEarnedMB(playedGameId: Int) {
        showProgresses(claimGoalMBMerger)
        entertainmentService.claimEarnedMB(ClaimEarnedMBRequest(playedGameId)).enqueue(object : Callback<ClaimEarnedMBResponse> {
            override fun onResponse(call: Call<ClaimEarnedMBResponse>, response: Response<ClaimEarnedMBResponse>) {
                if (response.isSuccessful && response.body() != null) {

                    val body = response.body()!!

                    if (!Validate.isNullOrEmpty(body.message)) {
                        activity?.let { activity ->
                            activity.showAlert(resources.getString(com.sysabex.resourcemodule.R.string.info), body.message,
                                resources.getString(com.sysabex.resourcemodule.R.string.okey), null,null,
                                { dialog, _ ->
                                    dialog.dismiss()
                                    fetchPlayedMatches()
                                }, null, null, false)
                        }
                    }
                }

                // Reached on every response path, successful or not, so the progress added above
                // is cleared.
                dismissProgresses(claimGoalMBMerger)
            }

            override fun onFailure(call: Call<ClaimEarnedMBResponse>, t: Throwable) {
                dismissProgresses(claimGoalMBMerger)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.golmb_fragment, container, false)
    }

    /**
     * Releases the rewarded ad, then undoes showTopBarAd by putting back the mb_gol title and the
     * theme colour on toolbarMain.
     */
    override fun onDetach() {
        mRewardedVideoAd?.destroy(activity)
        if (activity is MainActivity) {
            (activity as MainActivity).setWindowTitle(getString(com.sysabex.resourcemodule.R.string.mb_gol))
        }

        // Runs before super.onDetach, while requireContext and activity still return the host.
        val colorDrawable = ColorDrawable(ContextCompat.getColor(requireContext(), com.sysabex.resourcemodule.R.color.team_theme_main_color))

        if (activity is MainActivity) (activity as MainActivity).findViewById<androidx.appcompat.widget.Toolbar>(com.weltato.sysabexGollerCepte.R.id.toolbarMain).background = colorDrawable

        super.onDetach()
    }

    override fun onMatchClicked(match: DailyMatch) {
        // The fixed label string is passed unchanged as the source label of the detail screen.
        context?.let { MatchDetailActivity.startNewIntent(it, match, "Eğlence/Her Gol 100 MB") }
    }

    /**
     * While the swipe spinner shows, the first call only stops it and returns. Later callbacks of
     * the same refresh then find it stopped and fall through to removeProgress with their own tag.
     * Example: a refresh runs both fetches; the first to answer stops the spinner, the second
     * calls removeProgress.
     */
    private fun dismissProgresses(progressMergerTag: String) {
        if (view?.findViewById<SwipeRefreshLayout>(com.weltato.sysabexGollerCepte.R.id.swipe_container)?.isRefreshing == true) {
            view?.findViewById<SwipeRefreshLayout>(com.weltato.sysabexGollerCepte.R.id.swipe_container)?.isRefreshing = false
            return
        }

        APITaskManager.getInstance().removeProgress(progressMergerTag)
    }

    private fun fetchEntertainmentMatches() {
        isPlayableFetched = false
        showProgresses(fetchEntertainmentMatchesMerger)

        entertainmentService.getEntertainmentMatches().enqueue(object : Callback<List<EntertaintmentTournament>> {
            override fun onResponse(call: Call<List<EntertaintmentTournament>>, response: Response<List<EntertaintmentTournament>>) {
                // The flag is set before updateData so this callback can itself finish the merge
                // when the played fetch is already done.
                isPlayableFetched = true
                dismissProgresses(fetchEntertainmentMatchesMerger)

                if (response.isSuccessful && response.body() != null) {
                    matches = response.body()
                    updateData(matches, playedMatchesResponse)
                } else {
                    // An unsuccessful response keeps the old matches and only asks the adapter to
                    // check for empty data.
                    showNoDataPlaceHolder()
                }
            }

            override fun onFailure(call: Call<List<EntertaintmentTournament>>, t: Throwable) {
                dismissProgresses(fetchEntertainmentMatchesMerger)

                isPlayableFetched = true
                showNoDataPlaceHolder()
            }
        })
    }

    /**
     * Merges only when both fetches have reported and matches exist. Example: when logged out,
     * fetchPlayedMatches sets isPlayedFetched at once, so the first matches response reaches the
     * adapter with a null played response.
     */
    private fun updateData(matches: List<EntertaintmentTournament>?, playedMatchesResponse: PlayedMatchesResponse?) {
        if (isPlayableFetched && isPlayedFetched && matches != null) {
            playedMatchesAdapter?.updateData(matches, playedMatchesResponse)
        }
    }

    private fun fetchPlayedMatches() {
        // A logged-out user has no played matches to load, so the flag is set without a request
        // and the list can show playable matches alone.
        if (!AuthenticationManager.getInstance().session.isLoggedIn) {
            isPlayedFetched = true
            return
        }

        isPlayedFetched = false

        showProgresses(fetchPlayedMatchesMerger)

        entertainmentService.getPlayedMatches().enqueue(object : Callback<PlayedMatchesResponse> {
            override fun onResponse(call: Call<PlayedMatchesResponse>, response: Response<PlayedMatchesResponse>) {
                isPlayedFetched = true
                dismissProgresses(fetchPlayedMatchesMerger)

                if (response.isSuccessful && response.body() != null) {
                    playedMatchesResponse = response.body()
                    updateData(matches, playedMatchesResponse)
                } else {
                    // The cached matches are still pushed on an error, since this may be the
                    // second callback the merge was waiting for.
                    updateData(matches, playedMatchesResponse)
                    showNoDataPlaceHolder()
                }
            }

            override fun onFailure(call: Call<PlayedMatchesResponse>, t: Throwable) {
                dismissProgresses(fetchPlayedMatchesMerger)

                isPlayedFetched = true
                updateData(matches, playedMatchesResponse)
                showNoDataPlaceHolder()
            }
        })
    }

    private fun showNoDataPlaceHolder() {
        playedMatchesAdapter?.checkNoData()
    }

    /**
     * During a swipe refresh the spinner already shows progress, so no tag is added; requireView
     * throws without a view, so this must run only while the view exists.
     */
    private fun showProgresses(progressMergerTag: String) {
        if (requireView().findViewById<SwipeRefreshLayout>(com.weltato.sysabexGollerCepte.R.id.swipe_container)?.isRefreshing != true) {
            APITaskManager.getInstance().addProgress(activity, progressMergerTag)
        }
    }

    override fun onFailCreate(isOK: Boolean) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(com.weltato.sysabexGollerCepte.R.id.rvPlayedMatches)?.let {
            it.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            // The adapter is created only when rvPlayedMatches is found; otherwise
            // playedMatchesAdapter stays null and updateData and showNoDataPlaceHolder do nothing.
            playedMatchesAdapter = PlayedMatchesRVAdapter(this, this)
            requireView().findViewById<RecyclerView>(com.weltato.sysabexGollerCepte.R.id.rvPlayedMatches).adapter = playedMatchesAdapter
        }

        requireView().findViewById<SwipeRefreshLayout>(com.weltato.sysabexGollerCepte.R.id.swipe_container)?.setColorSchemeResources(com.sysabex.resourcemodule.R.color.swipe_refresh_first_color,
            com.sysabex.resourcemodule.R.color.swipe_refresh_second_color,
            com.sysabex.resourcemodule.R.color.swipe_refresh_third_color,
            com.sysabex.resourcemodule.R.color.swipe_refresh_fourth_color)

        showTopBarAd()
    }

    /**
     * Acts only for a MainActivity host with ad.navigationGoalMB enabled. It sets toolbarMain's
     * title from the ad title, or empty when missing, and its background from the ad colour
     * string. A missing or empty colour gives a null drawable, so the toolbar background is
     * cleared rather than kept.
     */
    private fun showTopBarAd() {
        with(activity) {
            if (this !is MainActivity) {
                return
            }

            if (AdvertisementManager.getInstance().isEnabled("ad.navigationGoalMB").not()) {
                return
            }

            val advertisementManager: AdvertisementManager = AdvertisementManager.getInstance()
            if (advertisementManager != null && advertisementManager.isEnabled("ad.navigationGoalMB")) {
                val title = advertisementManager.getTitle("ad.navigationGoalMB")?.takeIf { it.isNotEmpty() } ?: ""
                val color = advertisementManager["ad.navigationGoalMB.color"]?.takeIf { it.isNotEmpty() }
                // Color.parseColor reads strings such as "#FF0000", which gives opaque red.
                val drawable = color?.let { ColorDrawable(Color.parseColor(it)) }
                (activity as MainActivity).findViewById<androidx.appcompat.widget.Toolbar>(com.weltato.sysabexGollerCepte.R.id.toolbarMain).background = drawable
                this@with.setWindowTitle(title, drawable)
            }
        }
    }

    /**
     * Asks the server whether the user may play, then picks one of three outcomes: a blocking
     * alert, a fixed refusal, or a confirm dialog that leads to a free play or the confirmation
     * screen.
     */
    private fun fetchUserClaims(match: DailyMatch?) {
        showProgresses(checkUserClaimsMerger)

        entertainmentService.getUserClaims().enqueue(object : Callback<UserClaimsResponse> {
            override fun onResponse(call: Call<UserClaimsResponse>, response: Response<UserClaimsResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    userClaims = response.body()

                    val message = userClaims?.message

                    // First case: canPlay is false or null. The server message is shown and the
                    // method stops, clearing the progress here because the return skips the call
                    // at the end.
                    if (userClaims?.canPlay != true) {
                        activity?.let { activity ->
                            activity.showAlert(resources.getString(com.sysabex.resourcemodule.R.string.confirm), message, resources.getString(com.sysabex.resourcemodule.R.string.okey), null, null,
                                { dialog, _ ->
                                    dialog.dismiss()
                                }, null, null, true)
                        }
                        dismissProgresses(checkUserClaimsMerger)
                        return
                    } else if (userClaims?.canPlayFree == false && !AdvertisementManager.getInstance().isEnabled("feature.isExtraClaimPayActive.android")) {
                        activity?.let { activity ->
                            activity.showAlert(resources.getString(com.sysabex.resourcemodule.R.string.confirm), "Hakkınız kalmamıştır.",
                                resources.getString(com.sysabex.resourcemodule.R.string.okey))
                        }
                        dismissProgresses(checkUserClaimsMerger)
                        return
                    } else {

                        // The server message may hold the literal token $matchName$, which is
                        // replaced by the match name; "Play $matchName$?" with name "A-B" becomes
                        // "Play A-B?". A missing or empty message or name gives the dialog a null
                        // message.
                        val matchName = match?.name
                        val finalMessage = if (message != null && message.isNotEmpty() && !matchName.isNullOrEmpty()) {
                            message.replace("\$matchName\$", matchName)
                        } else null

                        // On tap, a free play starts playGoalMB at once; otherwise the match goes
                        // to openConfirmation, which does nothing when the round key or match id
                        // is null.
                        val listener = DialogInterface.OnClickListener { dialog, _ ->
                            if (userClaims?.canPlay != true) {
                                dialog.dismiss()
                            } else if (userClaims?.canPlayFree == true) {
                                playGoalMB(match?.roundHashKey, match?.matchId)
                            } else {
                                match?.let {
                                    openConfirmation(it)
                                }
                            }
                        }

                        activity?.let { activity ->

                            val cancelButtonTitle = if (userClaims?.canPlay == true) {
                                resources.getString(com.sysabex.resourcemodule.R.string.cancel)
                            } else null

                            activity.showAlert(resources.getString(com.sysabex.resourcemodule.R.string.confirm), finalMessage, resources.getString(com.sysabex.resourcemodule.R.string.ok), cancelButtonTitle, null,
                                listener, null, null, false)
                        }
                    }
                }
                // Reached for unsuccessful responses and for the third case; the first two cases
                // return before it.
                dismissProgresses(checkUserClaimsMerger)
            }

            override fun onFailure(call: Call<UserClaimsResponse>, t: Throwable) {
                dismissProgresses(checkUserClaimsMerger)
            }
        })
    }

    /**
     * Ignores rapid repeat taps. A logged-in user goes on to the claims check; others get a login
     * prompt whose button starts login with LOGIN_REQUEST_CODE, handled in onActivityResult.
     */
    override fun onPlayableMatchClicked(playableMatch: DailyMatch?) {
        if (isClickDisabled()) {
            return
        }

        if (AuthenticationManager.getInstance().session.isLoggedIn) {
            fetchUserClaims(playableMatch)
        } else {
            activity?.let { activity ->
                activity.showAlert(activity.resources.getString(com.sysabex.resourcemodule.R.string.warning), activity.resources.getString(com.sysabex.resourcemodule.R.string.login_required),
                    activity.resources.getString(com.sysabex.resourcemodule.R.string.login), activity.resources.getString(com.sysabex.resourcemodule.R.string.cancel), null,
                    { dialog, _ ->
                        dialog.dismiss()
                        AccountAccessManager.startLoginForResult(this, LOGIN_REQUEST_CODE)
                    }, null, null, true)
            }
        }
    }

    /**
     * Rejects a click within 500 ms of the last accepted one. Example: clicks at 1000 and 1300 ms,
     * and the second is ignored; a click at 1600 passes, since 1600 - 1000 = 600.
     */
    private fun isClickDisabled(): Boolean {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < 500) {
            return true
        }

        // Only accepted clicks move the timestamp, so ignored taps do not stretch the window.
        lastTimeClicked = SystemClock.elapsedRealtime()
        return false
    }

    private fun openConfirmation(match: DailyMatch) {
        // The confirmation intent needs both values, so a match missing either opens nothing.
        if (match.roundHashKey == null || match.matchId == null) return
        context?.let { startActivity(ConfirmationActivity.newPlayGoalIntent(it, match.matchId, match.roundHashKey)) }
    }

    /**
     * Starts a goal game for the round and match; a successful play also registers a push tag for
     * that match.
     */
    private fun playGoalMB(roundHashKey: String?, matchId: String?) {
        showProgresses(playGoalMBMerger)

        entertainmentService.playGoalMB(PlayGoalMBRequest(roundHashKey, matchId)).enqueue(object : Callback<PlayGoalMBResponse> {
            override fun onResponse(call: Call<PlayGoalMBResponse>, response: Response<PlayGoalMBResponse>) {
                // A response that arrives after the fragment has left its activity is dropped
                // before any alert or progress change.
                if (activity == null) return
                if (response.isSuccessful && response.body() != null) {

                    val body = response.body()!!

                    if (body.status) {
                        // The push tag is built from the match id.
                        PushNotificationManager.addTag(activity, "2_${matchId}_30")
                    }

                    if (!Validate.isNullOrEmpty(body.message)) {
                        activity?.let { activity ->
                            activity.showAlert(resources.getString(com.sysabex.resourcemodule.R.string.info), body.message,
                                resources.getString(com.sysabex.resourcemodule.R.string.okey), null,null,
                                { dialog, _ ->
                                    dialog.dismiss()
                                    // Both lists are reloaded once the user dismisses the result
                                    // message.
                                    fetchPlayedMatches()
                                    fetchEntertainmentMatches()
                                }, null, null, false)
                        }
                    }
                }

                dismissProgresses(playGoalMBMerger)
            }

            override fun onFailure(call: Call<PlayGoalMBResponse>, t: Throwable) {
                dismissProgresses(playGoalMBMerger)
            }
        })
    }

    /**
     * A claim needs a rewarded video. The claim is sent when the video reports a reward and also
     * when the video fails to load. Closing or completing it without onRewarded only clears the
     * progress.
     */
    override fun onPlayedMatchClicked(playedMatch: PlayedMatch?) {
        if (isClickDisabled()) {
            return
        }

        if (playedMatch == null) {
            return
        }

        showProgresses(rewardedVideoMerger)

        AdvertisementManager.getInstance().loadRewardedVideoAd(
            "ad.RewardedGoleMB",
            activity,
            object: AdvertisementManager.RewardedVideoListener{
                override fun onRewardedVideoAdLoaded(rewardedVideoAd: RewardedVideoAd?) {
                    // Kept so the lifecycle overrides can resume, pause and destroy it.
                    mRewardedVideoAd = rewardedVideoAd

                    dismissProgresses(rewardedVideoMerger)
                    mRewardedVideoAd?.show()
                }

                override fun onRewarded(rewardItem: RewardItem?) {

                    dismissProgresses(rewardedVideoMerger)
                    claimEarnedMB(playedMatch.playedGameId)
                }

                override fun onRewardedVideoCompleted() {
                    dismissProgresses(rewardedVideoMerger)
                }

                override fun onRewardedVideoAdClosed() {
                    dismissProgresses(rewardedVideoMerger)
                }

                override fun onRewardedVideoAdFailedToLoad() {
                    dismissProgresses(rewardedVideoMerger)
                    claimEarnedMB(playedMatch.playedGameId)
                }
            },
            true
        )

    }

    override fun onResume() {
        mRewardedVideoAd?.resume(activity)
        super.onResume()
    }

    override fun onStop() {
        mRewardedVideoAd?.pause(activity)
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Keeps the low 16 bits, so a code with extra upper bits still matches; example 0x101CC
        // masks to 0x1CC, which is 460.
        val code = requestCode and 0xffff

        when (code) {
            LOGIN_REQUEST_CODE -> {

                Logger.v("onActivityResult resultCode: $resultCode")

                if (resultCode == Activity.RESULT_OK) {
                    // Only the played list depends on login, so only it is fetched again after a
                    // successful login.
                    fetchPlayedMatches()
                }
            }
        }
    }

    companion object {
        fun newInstance(): GolMBFragment {
            return GolMBFragment()
        }

        /**
         * Progress tags: showProgresses and dismissProgresses get the same tag for one request, so
         * its progress is added and removed as a pair.
         */
        const val checkUserClaimsMerger = "checkUserClaimsProgressMerger"
        const val fetchEntertainmentMatchesMerger = "fetchEntertainmentMatchesProgressMerger"
        const val claimGoalMBMerger = "claimGoalMBMerger"
        const val fetchPlayedMatchesMerger = "fetchPlayedMatchesMerger"
        const val playGoalMBMerger = "playGoalMBProgressMerger"

        const val rewardedVideoMerger = "rewardedVideoMerger"

        /**
         * Passed to startLoginForResult and matched in onActivityResult after masking.
         */
        const val LOGIN_REQUEST_CODE = 460
    }
}
