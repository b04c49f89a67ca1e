/*
 * Fills the analysis tab of a match detail screen: a header with teams, score and clock, venue and
 * weather info, a who-wins poll, a betting comment, mutual and recent matches, team form, injuries
 * and odds. updateMatch starts up to five Retrofit calls on FixtureService: match detail,
 * analysis, either the comment summary or the full comment, bet rates when a round key exists, and
 * poll data. Each callback stores its body in a field and then calls dismissProgresses with its
 * own tag. Only when APITaskManager.removeProgress returns 0 does dismissProgresses redraw the
 * sections through initViews and initMatchHeader, using whatever fields have arrived so far. The
 * inner adapters read fragment state such as matchDetail and requireContext, so they are built
 * only while the fragment is attached.
 */
package com.sysabex.gollercepte.view.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.weltato.sysabexGollerCepte.AccountAccessManager
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.TeamDetailActivity
import com.weltato.sysabexGollerCepte.fonttextview.LatoBlackTextView
import com.weltato.sysabexGollerCepte.fonttextview.LatoBoldTextView
import com.weltato.sysabexGollerCepte.fonttextview.LatoRegularTextView
import com.weltato.sysabexGollerCepte.fragment.helper.FragmentVisibilityListener
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.fixture.BetCommentSummary
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import com.weltato.sysabexGollerCepte.network.services.fixture.WhoWinsResponse
import com.weltato.sysabexGollerCepte.network.services.fixture.analysisresponse.AnalysisResponse
import com.weltato.sysabexGollerCepte.network.services.fixture.analysisresponse.MissingPlayer
import com.weltato.sysabexGollerCepte.network.services.fixture.analysisresponse.OldMatchIdResponse
import com.weltato.sysabexGollerCepte.network.services.fixture.analysisresponse.RecentMatch
import com.weltato.sysabexGollerCepte.network.services.fixture.betcommentanalysis.BetCommentAnalysis
import com.weltato.sysabexGollerCepte.network.services.fixture.betresponse.BetResponse
import com.weltato.sysabexGollerCepte.network.services.fixture.betresponse.Odd
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.weltato.sysabexGollerCepte.network.services.fixture.matchesresponse.Team
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.weltato.sysabexGollerCepte.utils.ActivityUtils
import com.weltato.sysabexGollerCepte.utils.Logger
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.weltato.sysabexGollerCepte.utils.Utils
import com.weltato.sysabexGollerCepte.utils.Validate
import com.weltato.sysabexGollerCepte.utils.reformatDateString
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.sysabex.gollercepte.view.activities.PremiumPackagesActivity
import com.sysabex.gollercepte.view.activities.startPlayerActivity
import com.sysabex.gollercepte1903.R as AppR
import com.sysabex.resourcemodule.R as ResR
import com.sysabex.utils.showAlert
import com.sysabex.utils.SspManager
import com.sysabex.widget.CustomSwipeToRefresh
import com.sysabex.widget.HorizontalListView
import com.sysabex.widget.NestedListView
import com.sysabex.widget.OddBox

import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Both onAttach and onActivityCreated cast the host to MatchDetailActivity, so the fragment can
 * only live inside that activity. It should be created through getInstance so that the argument
 * keys read in onActivityCreated are present.
 */
class MatchAnalysisFragment : BaseDetailFragment(), FragmentVisibilityListener {

    private val TAG = MatchAnalysisFragment::class.java.name

    /**
     * Root view inflated in onCreateView. Several init methods dereference it with !!, so they may
     * only run after onCreateView.
     */
    private var globalView: View? = null
    /**
     * Read from the "matchId" argument. The poll calls use it, and so does the preference key
     * VOTED + "_" + matchId + "_" that remembers a vote.
     */
    internal var matchId: String? = null
    private var iddaaChoice: String? = null
    /**
     * Built in onActivityCreated from the first four underscore-separated parts of the
     * "roundHasKey" argument, and passed to TeamDetailActivity when a team uniform is tapped.
     */
    private var seasonHasKey: String? = null
    /**
     * Together with awayTeam, read from the arguments and used only as the team labels under the
     * poll results in initWhoWins.
     */
    private var homeTeam: String? = null
    private var awayTeam: String? = null
    /**
     * Set in onAttach. While it is null, setShowProgresses registers no progress, and the alerts
     * and toasts that use activity?. are skipped.
     */
    internal var activity: MatchDetailActivity? = null
    /**
     * Taken from the "isRefreshing" argument. When it is true, initViews skips the comment, mutual
     * matches, last matches, injuries and team form sections, and draws only the poll and the
     * odds.
     */
    internal var isRefreshing: Boolean = false
    /**
     * First copied from the host activity in onActivityCreated, then replaced by every successful
     * fetchMatchDetails. Most init methods return early while it is null.
     */
    internal var matchDetail: DailyMatch? = null
    private var matchAnalysis: AnalysisResponse? = null
    /**
     * The mutual match list after fetchAnalysis has cut it to at most 10 entries.
     * initMutualMatches hides its section when this is null or empty.
     */
    internal var recentMatches: List<RecentMatch>? = null
    private var whoWinsInfo: WhoWinsResponse? = null
    private var iddaaCommentSummary: BetCommentSummary? = null
    /**
     * Created and filled once by putAll in onCreate. It maps each Odd.name from the rates response
     * to the id of the view that shows that odd. setOdds dereferences it with !!, so putAll must
     * run first.
     */
    private var oddsMap: MutableMap<String, Int>? = null
    private var rates: Array<Odd>? = null
    /**
     * Scroll-to-top listener created in onActivityCreated. It removes itself after its first
     * layout pass, which is why initViews registers it again before building sections.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Decides which comment dismissProgresses redraws and which comment endpoint updateMatch
     * calls. showFullIddaaComment sets it to true; showShortIddaaComment and the 403 branch reset
     * it to false.
     */
    private var isFullCommentOpened: Boolean = false
    private var iddaaCommentDetail: BetCommentAnalysis? = null
    /**
     * elapsedRealtime of the last click that isClickDisabled let through. It starts at 0, so the
     * first click is always accepted.
     */
    private var lastTimeClicked: Long = 0

    /**
     * Shared by the home, away and mutual match lists. Each of their adapters returns RecentMatch
     * items, so the cast holds. A tap looks up the stored id of that past fixture and opens it.
     */
    private val lastMatchesClickListener = AdapterView.OnItemClickListener { parent, v, position, id ->
        if (isClickDisabled()) return@OnItemClickListener
        val clickedMatch = parent.getItemAtPosition(position) as RecentMatch
        val homeTeamId = clickedMatch.homeTeamId
        val awayTeamId = clickedMatch.awayTeamId
        val matchDate = clickedMatch.date
        getOldMatchId(homeTeamId, awayTeamId, matchDate)
    }

    /**
     * The tag set on the pressed poll button is sent as the vote choice. The voted flag is written
     * right after the request is queued, before any answer arrives, so the next initViews shows
     * results instead of the buttons even if the post failed.
     */
    private val whoWinsButtonOnClickListener = View.OnClickListener { v ->
        iddaaChoice = v.tag.toString()
        postWhoWins(v.tag.toString())
        PrefsEncrypted.putBoolean(VOTED + "_" + matchId + "_", true)
    }

    /**
     * Created in init, so it is ready before any lifecycle callback can start a request.
     */
    private val fixtureService: FixtureService
    /**
     * Progress tags for the two poll calls. Each tag passed to setShowProgresses is later passed
     * to dismissProgresses by the same request's callbacks.
     */
    private val whoWinsProgressMerger = "whoWinsProgressMerger"
    private val postWhoWinsMerger = "postWhoWinsProgressMerger"

    init {
        fixtureService = ServiceGenerator.createService(FixtureService::class.java)
    }

    /**
     * Reverses the dash-split form entries and keeps at most five. For "W-D-L-W-W-L-D", the seven
     * items reverse to D,L,W,W,L,D,W, and takeLast(5) gives W,W,L,D,W, which are the first five
     * original entries in reverse order.
     */
    private fun addList(teamStatusArray: Array<String>, resultList: ArrayList<String>) {
        if (teamStatusArray.size > 5) {
            val list = teamStatusArray.reversedArray().toList()
            resultList.addAll(list.takeLast(5))
        } else {
            val list = teamStatusArray.reversedArray().toList()
            resultList.addAll(list)
        }
    }

    /**
     * Ends one request's progress. When removeProgress returns 0 and the view still exists, it
     * stops the pull-to-refresh spinner and redraws every section from the stored fields.
     */
    private fun dismissProgresses(taskId: String) {
        val pc = APITaskManager.getInstance().removeProgress(taskId)
        if (pc == 0 && view != null) {
            val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = false
            }

            // Redraws the comment in whichever mode was last shown, so a reload keeps the expanded
            // or collapsed state.
            if (isFullCommentOpened) {
                showFullIddaaComment()
            } else{
                showShortIddaaComment()
            }

            // initViews re-registers the scroll listener, so each completed reload leaves the
            // scroll view at its top.
            initViews()

            initMatchHeader()
        }
    }

    /**
     * Stores the analysis body and trims its lists before any section reads them. A failed or
     * unsuccessful call leaves the previous matchAnalysis in place.
     */
    private fun fetchAnalysis(matchId: String?) {
        setShowProgresses(analysisProgressMerger)
        fixtureService.getMatchAnalysis(matchId).enqueue(object : Callback<AnalysisResponse> {
            override fun onFailure(call: Call<AnalysisResponse>, t: Throwable) {
                dismissProgresses(analysisProgressMerger)
            }

            override fun onResponse(
                call: Call<AnalysisResponse>,
                response: Response<AnalysisResponse>
            ) {
                when (response.isSuccessful) {
                    true -> {
                        if (response.body() != null) {

                            matchAnalysis = response.body()

                            // Keeps the first five home and away last matches, matching the five
                            // rows the adapter header announces. These lists are dereferenced with
                            // !!, so the body must carry all three lists.
                            if (matchAnalysis?.homeTeamLastMatches!!.size > 5) {
                                matchAnalysis?.homeTeamLastMatches =
                                    matchAnalysis?.homeTeamLastMatches!!.subList(0, 5)
                            }
                            if (matchAnalysis?.awayTeamLastMatches!!.size > 5) {
                                matchAnalysis?.awayTeamLastMatches =
                                    matchAnalysis?.awayTeamLastMatches!!.subList(0, 5)
                            }

                            // Mutual matches are capped at ten, for example 14 entries become
                            // entries 0 to 9.
                            if (matchAnalysis?.recentMatches!!.size > 10) {
                                matchAnalysis?.recentMatches =
                                    matchAnalysis?.recentMatches!!.subList(0, 10)
                            }
                            // recentMatches points at the trimmed list, so initMutualMatches and
                            // its adapter see at most ten rows.
                            recentMatches = matchAnalysis?.recentMatches
                        }
                    }
                    else -> {

                    }
                }
                // Runs for every HTTP outcome, so the progress tag is always released.
                dismissProgresses(analysisProgressMerger)
            }
        })
    }

    /**
     * Loads the full comment for the match date and code. A 403 answer is treated as a missing
     * membership.
     */
    private fun fetchBetCommentAnalysis(date: String, iddaa_code: String?) {
        setShowProgresses(commentAnalysisProgressMerger)
        fixtureService.getBetAnalysisComments(date, iddaa_code)
            .enqueue(object : Callback<BetCommentAnalysis> {
                override fun onFailure(call: Call<BetCommentAnalysis>, t: Throwable) {
                    dismissProgresses(commentAnalysisProgressMerger)
                }

                override fun onResponse(
                    call: Call<BetCommentAnalysis>,
                    response: Response<BetCommentAnalysis>
                ) {

                    when {
                        // Offers the premium packages screen, started for result with request code
                        // 13, and does not store any comment.
                        response.code() == 403 -> {
                            activity?.showAlert(
                                resources.getString(ResR.string.membership),
                                resources.getString(ResR.string.no_sub_string2),
                                resources.getString(ResR.string.yes),
                                resources.getString(ResR.string.no),
                                positiveButtonListener = { _, _ ->
                                    startActivityForResult(
                                        Intent(
                                            GollerCepteBaseApp.getContext(),
                                            PremiumPackagesActivity::class.java
                                        ), 13
                                    )
                                },
                                isCancelable = false
                            )
                            // Falls back to collapsed mode, so the following dismissProgresses
                            // redraw shows the summary rather than the full comment.
                            isFullCommentOpened = false
                            dismissProgresses(commentAnalysisProgressMerger)
                            // Returns here because the progress was already released one line
                            // above, which keeps the tag from being removed twice.
                            return
                        }
                        response.isSuccessful -> {
                            if (response.body() != null) {

                                iddaaCommentDetail = response.body()

                                // Expands the comment at once when text arrived and the view
                                // exists. dismissProgresses may expand it again when the last
                                // request finishes.
                                if (!Validate.isNullOrEmpty(iddaaCommentDetail?.text) && view != null)
                                    showFullIddaaComment()
                            }
                        }
                        else -> {
                        }
                    }
                    dismissProgresses(commentAnalysisProgressMerger)
                }
            })
    }

    /**
     * Loads the short comment shown collapsed under the match info. An unsuccessful response keeps
     * any earlier summary.
     */
    private fun fetchBetCommentSummary(date: String, iddaa_code: String?) {
        setShowProgresses(commentSummaryProgressMerger)

        fixtureService.getBetAnalysisSummary(date, iddaa_code)
            .enqueue(object : Callback<BetCommentSummary> {
                override fun onFailure(call: Call<BetCommentSummary>, t: Throwable) {
                    dismissProgresses(commentSummaryProgressMerger)
                }

                override fun onResponse(
                    call: Call<BetCommentSummary>,
                    response: Response<BetCommentSummary>
                ) {

                    when (response.isSuccessful) {
                        true -> {
                            if (response.body() != null) {

                                iddaaCommentSummary = response.body()

                                // Shows the summary only while the view exists, because
                                // showShortIddaaComment uses requireView.
                                if (view != null) showShortIddaaComment()
                            }
                        }
                        else -> {
                        }
                    }

                    dismissProgresses(commentSummaryProgressMerger)
                }
            })
    }

    /**
     * betHashKey is the key composed in updateMatch. Only successful bodies replace rates, and
     * setOdds draws them on the next full redraw.
     */
    private fun fetchBetRates(betHashKey: String, matchId: String?, iddaa_code: String?) {
        setShowProgresses(betRatesProgressMerger)
        fixtureService.getBetRates(betHashKey, matchId, iddaa_code)
            .enqueue(object : Callback<BetResponse> {
                override fun onFailure(call: Call<BetResponse>, t: Throwable) {
                    dismissProgresses(betRatesProgressMerger)
                }

                override fun onResponse(
                    call: Call<BetResponse>,
                    response: Response<BetResponse>
                ) {
                    when (response.isSuccessful) {
                        true -> {
                            if (response.body() != null) {
                                rates = response.body()!!.odds.toTypedArray()
                            }
                        }
                        else -> {
                        }
                    }
                    dismissProgresses(betRatesProgressMerger)
                }
            })
    }

    /**
     * Refreshes matchDetail. A failed call keeps the copy taken from the host activity.
     */
    private fun fetchMatchDetails(matchId: String?) {
        setShowProgresses(matchDetailProgressMerger)

        fixtureService.getMatchDetail(matchId).enqueue(object : Callback<DailyMatch> {
            override fun onFailure(call: Call<DailyMatch>, t: Throwable) {
                dismissProgresses(matchDetailProgressMerger)
            }

            override fun onResponse(
                call: Call<DailyMatch>,
                response: Response<DailyMatch>
            ) {
                if (response.isSuccessful && response.body() != null) {

                    matchDetail = response.body()

                    // Venue and weather info need the view, so they are drawn only while it
                    // exists.
                    if (view != null) initMatchInfo()

                    initMatchHeader()
                }

                dismissProgresses(matchDetailProgressMerger)
            }
        })

    }

    /**
     * Stores the poll totals. initWhoWins draws them when the redraw runs after the last pending
     * request.
     */
    private fun fetchWhoWinsData() {
        setShowProgresses(whoWinsProgressMerger)

        fixtureService.getWhoWinsInfo(matchId).enqueue(object : Callback<WhoWinsResponse> {
            override fun onFailure(call: Call<WhoWinsResponse>, t: Throwable) {
                dismissProgresses(whoWinsProgressMerger)

            }

            override fun onResponse(
                call: Call<WhoWinsResponse>,
                response: Response<WhoWinsResponse>
            ) {
                when (response.isSuccessful) {
                    true -> {
                        if (response.body() != null) {
                            whoWinsInfo = response.body()
                        }
                    }
                    else -> {

                    }
                }
                dismissProgresses(whoWinsProgressMerger)
            }
        })
    }

    /**
     * Asks the server for the id of a past fixture identified by both team ids and its date. No
     * progress is registered for this call.
     */
    private fun getOldMatchId(homeTeamId: String, awayTeamId: String, matchDate: String) {

        fixtureService.getOldMatchId(homeTeamId, awayTeamId, matchDate).enqueue(object : Callback<OldMatchIdResponse> {
            override fun onFailure(call: Call<OldMatchIdResponse>, t: Throwable) {
                dismissProgresses(oldMatchIdProgressMerger)
            }

            override fun onResponse(
                call: Call<OldMatchIdResponse>,
                response: Response<OldMatchIdResponse>
            ) {
                when (response.isSuccessful) {
                    true -> {
                        if (response.body() == null) return

                        val oldMatchId = response.body()!!.matchId

                        // An empty id means there is no detail for that past match, so only a
                        // toast is shown.
                        when (Validate.isNullOrEmpty(oldMatchId)) {
                            true -> {
                                activity?.let {
                                    ActivityUtils.showShortToast(it.resources.getString(ResR.string.no_old_match_detail))
                                }
                            }
                            false -> {
                                if (activity == null) return
                                val intent = Intent(activity, MatchDetailActivity::class.java)
                                // The new MatchDetailActivity receives the id under the "MatchId"
                                // extra.
                                intent.putExtra("MatchId", oldMatchId)
                                (getActivity() as? MatchDetailActivity)?.startActivity(intent)
                            }
                        }

                    }
                    else -> {

                    }
                }
            }
        })
    }

    /**
     * Shows the comment block only when a summary with a non-empty desc exists, then wires the
     * read-more button to switch between the summary and the full text.
     */
    private fun initIddaaComment() {

        if (iddaaCommentSummary == null) return
        val isIddaaCommentExist = !Validate.isNullOrEmpty(iddaaCommentSummary!!.desc)
        if (!isIddaaCommentExist) return

        // Both the comment block and its shadow start hidden in the layout and are revealed
        // together.
        globalView!!.findViewById<View>(AppR.id.lin_iddaa_comment).visibility = View.VISIBLE
        globalView!!.findViewById<View>(AppR.id.lin_iddaa_comment_shadow).visibility = View.VISIBLE
        val iddaaCommentDesc = requireView().findViewById<TextView>(R.id.txt_iddaa_comment)
        iddaaCommentDesc.text = iddaaCommentSummary!!.desc
        val readMore = requireView().findViewById<Button>(R.id.btn_read_iddaa_comment)
        readMore.setOnClickListener {
            val session = AuthenticationManager.getInstance().session
            // The comment toggle needs a logged-in session. Without one, an alert leads to the
            // login flow and nothing is toggled.
            if (!session.isLoggedIn) {
                activity?.showAlert(
                    requireActivity().resources.getString(ResR.string.warning),
                    requireActivity().resources.getString(ResR.string.login_required),
                    requireActivity().resources.getString(ResR.string.login),
                    requireActivity().resources.getString(ResR.string.cancel),
                    positiveButtonListener = { dialog, which ->
                        dialog.dismiss()
                        AccountAccessManager.startLogin(requireActivity())
                    }
                )
                return@setOnClickListener
            }

            // When expanded, the button collapses the comment. It fetches the summary again only
            // if none is cached.
            if (isFullCommentOpened) {

                if (iddaaCommentSummary == null || Validate.isNullOrEmpty(iddaaCommentSummary!!.desc)) {
                    // The match date is the part of startDate before the first space. For
                    // "yyyy-MM-dd hh:mm" that is "yyyy-MM-dd".
                    val matchDate = matchDetail!!.startDate!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()[0]
                    fetchBetCommentSummary(matchDate, matchDetail!!.code)
                } else
                    showShortIddaaComment()

            } else {

                // When collapsed, the button expands the comment, loading it first if it has not
                // been fetched yet.
                if (iddaaCommentDetail == null || Validate.isNullOrEmpty(iddaaCommentDetail!!.text)) {
                    // The flag is set before the request is sent, so the dismissProgresses redraw
                    // after the fetch shows the full text. The 403 branch resets it.
                    isFullCommentOpened = true
                    val matchDate = matchDetail!!.startDate!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()[0]
                    fetchBetCommentAnalysis(matchDate, matchDetail!!.code)
                } else
                    showFullIddaaComment()

            }

        }
    }

    /**
     * Fills the injury list when the analysis has missing players. An empty or null list leaves
     * the section as it is.
     */
    private fun initInjuries() {
        if (matchAnalysis == null) {
            return
        }

        val isInjuryExist = !Validate.isNullOrEmpty(matchAnalysis!!.missingPlayerList)

        if (isInjuryExist) {
            val missingPlayers = matchAnalysis!!.missingPlayerList
            // The adapter gets its own copy, so later changes to the response list do not alter
            // the rows.
            val missingPlayerListTemp = ArrayList<MissingPlayer>(missingPlayers)

            if (missingPlayerListTemp.size > 0) {
                requireView().findViewById<LinearLayout>(R.id.lin_injuries_container).visibility =
                    View.VISIBLE
                val injuryAdapter = NewInjuryAdapter(
                    AppR.layout.nd_injury_item,
                    missingPlayerListTemp,
                    matchAnalysis as AnalysisResponse
                )
                // The first call installs a new adapter. Later calls push the new data into the
                // existing one instead of replacing it.
                if (requireView().findViewById<NestedListView>(R.id.lv_injury)?.adapter == null)
                    requireView().findViewById<NestedListView>(R.id.lv_injury)
                        .setAdapter(injuryAdapter)
                else
                    (requireView().findViewById<NestedListView>(R.id.lv_injury).adapter as? NewInjuryAdapter)
                        ?.reloadData(missingPlayerListTemp)

            } else requireView().findViewById<LinearLayout>(R.id.lin_injuries_container).visibility =
                View.GONE
        }

    }

    /**
     * Shows the last five matches of each team. The section is hidden only when both lists are
     * empty.
     */
    private fun initLastMatches() {
        if (matchAnalysis == null) {
            return
        }

        if (Validate.isNullOrEmpty(matchAnalysis!!.homeTeamLastMatches) && Validate.isNullOrEmpty(
                matchAnalysis!!.awayTeamLastMatches
            )
        ) {
            requireView().findViewById<LinearLayout>(R.id.lin_last_matches).visibility = View.GONE
            return
        }

        // Rows in both lists open the tapped past match through lastMatchesClickListener.
        requireView().findViewById<NestedListView>(R.id.lv_last_matches_home)
            ?.onItemClickListener = lastMatchesClickListener

        requireView().findViewById<NestedListView>(R.id.lv_last_matches_away)
            ?.onItemClickListener = lastMatchesClickListener

        // A new adapter is built on every call, but it is used only when the list has none yet.
        // Otherwise reloadData swaps the data.
        val homeLastMatchesAdapter = LastMatchesAdapter(
            AppR.layout.nd_match_analysis_item,
            matchAnalysis!!.homeTeamLastMatches,
            true
        )

        if (requireView().findViewById<NestedListView>(R.id.lv_last_matches_home)?.adapter == null)
            requireView().findViewById<NestedListView>(R.id.lv_last_matches_home)
                ?.setAdapter(homeLastMatchesAdapter)
        else
            (requireView().findViewById<NestedListView>(R.id.lv_last_matches_home).adapter as? LastMatchesAdapter)
                ?.reloadData(matchAnalysis!!.homeTeamLastMatches)

        val awayLastMatchesAdapter = LastMatchesAdapter(
            AppR.layout.nd_match_analysis_item,
            matchAnalysis!!.awayTeamLastMatches,
            false
        )

        if (requireView().findViewById<NestedListView>(R.id.lv_last_matches_away)?.adapter == null)
            requireView().findViewById<NestedListView>(R.id.lv_last_matches_away)
                ?.setAdapter(awayLastMatchesAdapter)
        else
            (requireView().findViewById<NestedListView>(R.id.lv_last_matches_away).adapter as? LastMatchesAdapter)
                ?.reloadData(matchAnalysis!!.awayTeamLastMatches)
    }

    /**
     * Draws team names, uniforms and the score. Any status other than NOT_STARTED counts as
     * started, and unstarted matches show "-" for both scores.
     */
    private fun initMatchHeader() {

        if (matchDetail == null) return

        var isStarted = false
        if (matchDetail!!.status != null && !matchDetail!!.status!!.equals(
                "NOT_STARTED",
                ignoreCase = true
            )
        ) {
            isStarted = true
        }

        var homeScore = "-"
        var awayScore = "-"
        if (isStarted) {
            if (!Validate.isNullOrEmpty(matchDetail!!.scores)) {
                // Takes the score entry whose type is "Current". If several match, the last one
                // wins.
                for (score in matchDetail!!.scores!!) {
                    if (score.type.equals("Current", ignoreCase = true)) {
                        homeScore = score.homeTeam
                        awayScore = score.awayTeam
                    }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.home_txt_score)?.text = homeScore
        requireView().findViewById<TextView>(R.id.away_txt_score)?.text = awayScore

        // Both team objects are dereferenced with !!, so matchDetail must carry home and away
        // teams.
        requireView().findViewById<TextView>(R.id.txt_home_name)?.text = matchDetail!!.homeTeam!!.name
        requireView().findViewById<TextView>(R.id.txt_away_name)?.text = matchDetail!!.awayTeam!!.name

        initMatchTimeHeader()

        // Picasso shows the default uniform drawable until the team's uniformUrl loads.
        val homeUniform = requireView().findViewById<ImageView>(R.id.img_home)
        homeUniform?.let {
            GollerCepteBaseApp.getInstance().picasso.load(matchDetail!!.homeTeam!!.uniformUrl).placeholder(ResR.drawable.default_uniform)
                .into(it)
        }


        val awayUniform = requireView().findViewById<ImageView>(R.id.img_away)

        awayUniform?.let {
            GollerCepteBaseApp.getInstance().picasso.load(matchDetail!!.awayTeam!!.uniformUrl).placeholder(ResR.drawable.default_uniform)
                .into(it)
        }


        // Tapping a uniform opens that team's detail with seasonHasKey.
        requireView().findViewById<ImageView>(R.id.img_home)?.setOnClickListener {
            startTeamDetailActivity(matchDetail!!.homeTeam!!)
        }

        requireView().findViewById<ImageView>(R.id.img_away)?.setOnClickListener {
            startTeamDetailActivity(matchDetail!!.awayTeam!!)
        }
    }

    /**
     * Each info field shows "-" when its value is null or empty.
     */
    private fun initMatchInfo() {

        if (matchDetail == null) {
            return
        }

        requireView().findViewById<TextView>(R.id.iddaa_code)?.let {
            it.text = if (matchDetail!!.code.isNullOrEmpty()) "-" else matchDetail!!.code
        }

        requireView().findViewById<TextView>(R.id.txt_stadium)?.let {
            it.text =
                if (Validate.isNullOrEmpty(matchDetail!!.stadium?.name)) "-" else matchDetail!!.stadium!!.name
        }

        requireView().findViewById<TextView>(R.id.txt_refree)?.let {
            it.text = if (matchDetail!!.referee.isNullOrEmpty()) "-" else matchDetail!!.referee
        }

        requireView().findViewById<TextView>(R.id.txt_tv)?.let {
            it.text = if (matchDetail!!.tvChannel.isNullOrEmpty()) "-" else matchDetail!!.tvChannel
        }

        requireView().findViewById<TextView>(R.id.txt_last_matches_home_name)?.let {
            it.text =
                if (Validate.isNullOrEmpty(matchDetail!!.homeTeam?.name)) "-" else matchDetail!!.homeTeam!!.name
        }

        requireView().findViewById<TextView>(R.id.txt_last_matches_away_name)?.let {
            it.text =
                if (Validate.isNullOrEmpty(matchDetail!!.awayTeam?.name)) "-" else matchDetail!!.awayTeam!!.name
        }

        // Each Regex matches the whole code, so "10" does not take the "1" branch. Codes 1 and 5
        // both give the sunny icon. An unmatched code leaves res at 0.
        if (!Validate.isNullOrEmpty(matchDetail!!.weatherCode)) {
            var res = 0
            val weatherCode = matchDetail!!.weatherCode!!
            if (Regex("1").matches(weatherCode))
                res = ResR.drawable.sunny
            else if (Regex("2").matches(weatherCode))
                res = ResR.drawable.az_bulutlu
            else if (Regex("3").matches(weatherCode))
                res = ResR.drawable.buzlu_
            else if (Regex("4").matches(weatherCode))
                res = ResR.drawable.firtina_
            else if (Regex("5").matches(weatherCode))
                res = ResR.drawable.sunny
            else if (Regex("6").matches(weatherCode))
                res = ResR.drawable.kapali_
            else if (Regex("7").matches(weatherCode))
                res = ResR.drawable.karla_karisik_yagmurlu_
            else if (Regex("8").matches(weatherCode))
                res = ResR.drawable.karli_
            else if (Regex("9").matches(weatherCode))
                res = ResR.drawable.parcali_bulutlu_
            else if (Regex("10").matches(weatherCode))
                res = ResR.drawable.sisli_
            else if (Regex("11").matches(weatherCode))
                res = ResR.drawable.yagmurlu_

            requireView().findViewById<ImageView>(R.id.wheather_icon)?.setImageResource(res)

            // SRC_ATOP tints the icon with the theme color, whatever colors the drawable has.
            requireView().findViewById<ImageView>(R.id.wheather_icon)?.let {
                it.setColorFilter(
                    ContextCompat.getColor(
                        it.context,
                        ResR.color.team_theme_main_color
                    ), PorterDuff.Mode.SRC_ATOP
                )
            }
        } else {
            requireView().findViewById<ImageView>(R.id.wheather_icon)?.visibility = View.GONE
        }

        // The temperature is the first space-separated word of weather with " C" appended, for
        // example "18 x" becomes "18 C". Any exception hides the text.
        if (!Validate.isNullOrEmpty(matchDetail!!.weather)) {

            try {
                val temp =
                    matchDetail!!.weather!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                val tempGrad = temp[0] + " C"
                requireView().findViewById<TextView>(R.id.txt_weather)?.text = tempGrad

            } catch (e: Exception) {
                e.printStackTrace()
                requireView().findViewById<TextView>(R.id.txt_weather)?.visibility = View.GONE
            }

        } else {
            requireView().findViewById<TextView>(R.id.txt_weather)?.visibility = View.GONE
        }
    }

    /**
     * Chooses the header line by status in a fixed order. The first matching case returns, so a
     * status reaches later checks only if none of the earlier ones matched.
     */
    private fun initMatchTimeHeader() {

        if (matchDetail == null) return

        if (Validate.isNullOrEmpty(matchDetail!!.status)) {
            return
        }

        // Before kick-off, the half-score text view shows the start date reformatted from
        // "yyyy-MM-dd hh:mm" to "dd.MM.yyyy". An empty startDate shows as "".
        if (matchDetail!!.status.equals("NOT_STARTED", ignoreCase = true)) {
            val txtMinute = requireView().findViewById<TextView>(R.id.txt_half_score)

            txtMinute?.let {
                it.visibility = View.VISIBLE
                val dateString =
                    if (Validate.isNullOrEmpty(matchDetail!!.startDate)) "" else reformatDateString(
                        matchDetail!!.startDate,
                        "yyyy-MM-dd hh:mm",
                        "dd.MM.yyyy"
                    )
                it.text = dateString
            }
            return
        }

        // During the first half only the minute is shown, because there is no half-time score yet.
        if (matchDetail!!.status.equals("FIRST_HALF", ignoreCase = true)) {
            requireView().findViewById<TextView>(R.id.txt_minute)?.let {
                it.visibility = View.VISIBLE
                it.text = matchDetail!!.matchTime
            }
            return
        }

        // A stopped match shows its minute and, when one exists, the half-time score.
        if (matchDetail!!.status.equals("STOPPED", ignoreCase = true)) {

            requireView().findViewById<TextView>(R.id.txt_minute)?.let {
                it.visibility = View.VISIBLE
                it.text = matchDetail!!.matchTime
            }

            // score(HALFTIME) is treated as missing when empty, and then the half-score line stays
            // unchanged.
            val halfTimeScore = matchDetail!!.score(DailyMatch.SCORE.HALFTIME)
            var halfScore: String? = null
            if (halfTimeScore.length > 0) {
                halfScore = halfTimeScore
            }

            if (halfScore != null) {
                requireView().findViewById<TextView>(R.id.txt_half_score)?.let {
                    it.visibility = View.VISIBLE
                    it.text = "İLK YARI: $halfScore"
                }
            }
            return
        }

        // Completed matches show only the half-time score. This check comes after STOPPED, so a
        // stopped match never gets here.
        if (matchDetail!!.isCompleted()) {
            val halfTimeScore = matchDetail!!.score(DailyMatch.SCORE.HALFTIME)
            var halfScore: String? = null

            if (halfTimeScore.isNotEmpty()) {
                halfScore = halfTimeScore
            }

            if (halfScore != null) {
                requireView().findViewById<TextView>(R.id.txt_half_score)
                    ?.let {
                        it.visibility = View.VISIBLE
                        it.text = "İLK YARI: $halfScore"
                    }
            }
            return
        }

        // At half time the minute view shows the fixed "İY" text instead of a clock.
        if (matchDetail!!.status.equals("HALF_TIME", ignoreCase = true)) {
            requireView().findViewById<TextView>(R.id.txt_minute)?.let {
                it.visibility = View.VISIBLE
                it.text = "İY"
            }
            return
        }

        // Every other status shows the minute and, if present, the half-time score.
        requireView().findViewById<TextView>(R.id.txt_minute)?.let {
            it.visibility = View.VISIBLE
            it.text = matchDetail!!.matchTime
        }
        val halfTimeScore = matchDetail!!.score(DailyMatch.SCORE.HALFTIME)
        var halfScore: String? = null

        if (halfTimeScore.length > 0) {
            halfScore = halfTimeScore
        }

        if (halfScore != null)
            requireView().findViewById<TextView>(R.id.txt_half_score)
                ?.let {
                    it.visibility = View.VISIBLE
                    it.text = "İLK YARI: $halfScore"
                }
    }

    /**
     * Hides the mutual matches section when there is no analysis or no mutual matches.
     */
    private fun initMutualMatches() {
        if (matchAnalysis == null) {
            requireView().findViewById<LinearLayout>(R.id.lin_mutual_matches_container).visibility =
                View.GONE
            return
        }

        if (Validate.isNullOrEmpty(recentMatches)) {
            requireView().findViewById<LinearLayout>(R.id.lin_mutual_matches_container).visibility =
                View.GONE
            return
        }

        requireView().findViewById<NestedListView>(R.id.lv_mutual_last_matches)
            ?.onItemClickListener = lastMatchesClickListener

        // The same item layout as the last matches is used, and so is the shared click listener.
        val adapter = MutualMatchesAdapter(AppR.layout.nd_match_analysis_item, recentMatches)
        if (requireView().findViewById<NestedListView>(R.id.lv_mutual_last_matches)?.adapter == null)
            requireView().findViewById<NestedListView>(R.id.lv_mutual_last_matches)?.adapter =
                adapter
        else
            (requireView().findViewById<NestedListView>(R.id.lv_mutual_last_matches).adapter as? MutualMatchesAdapter)
                ?.reloadData(recentMatches!!)


    }

    /**
     * Builds the form strips for both teams from dash-separated form strings, keeping up to five
     * entries each through addList.
     */
    private fun initRecentMatches() {
        val homeLastMatches = ArrayList<String>()
        val awayLastMatches = ArrayList<String>()

        if (matchAnalysis == null) return

        if (matchAnalysis!!.teamFormList == null) {
            return
        }

        // An entry whose name equals neither team name, ignoring case, is skipped. A parse error
        // in one entry is printed and does not stop the loop.
        for (item in matchAnalysis?.teamFormList!!) {

            if (Validate.isNullOrEmpty(item.teamForm)) continue
            try {
                val teamStatusStr = item.teamForm
                val teamStatusArray =
                    teamStatusStr.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // A matched name also reveals its strip, which otherwise stays as the layout
                // defines it.
                if (item.name.equals(matchAnalysis!!.homeTeamName, ignoreCase = true)) {
                    addList(teamStatusArray, homeLastMatches)

                    requireView().findViewById<HorizontalListView>(R.id.list_analysis_home_last)
                        .visibility =
                        View.VISIBLE
                }

                if (item.name.equals(matchAnalysis!!.awayTeamName, ignoreCase = true)) {
                    addList(teamStatusArray, awayLastMatches)

                    requireView().findViewById<HorizontalListView>(R.id.list_analysis_away_last)
                        .visibility =
                        View.VISIBLE

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // A new RecentMatchesAdapter is created only the first time. Later calls replace its list
        // contents through setItem.
        requireView().findViewById<HorizontalListView>(R.id.list_analysis_home_last)?.let {
            if (it.adapter == null) {
                it.adapter = RecentMatchesAdapter(homeLastMatches)
            } else
                (it.adapter as RecentMatchesAdapter).setItem(homeLastMatches)
        }

        requireView().findViewById<HorizontalListView>(R.id.list_analysis_away_last)?.let {
            if (it.adapter == null)
                it.adapter =
                    RecentMatchesAdapter(awayLastMatches)
            else
                (it.adapter as RecentMatchesAdapter).setItem(awayLastMatches)
        }


    }

    /**
     * Shows poll results. Nothing is drawn while no vote has been counted.
     */
    private fun initWhoWins() {
        if (whoWinsInfo == null) return

        if (whoWinsInfo!!.homeVoteCount == 0
            && whoWinsInfo!!.drawVoteCount == 0
            && whoWinsInfo!!.awayVoteCount == 0
        ) {
            return
        }

        val homeBar = globalView!!.findViewById<LinearLayout>(AppR.id.ww_win_bar)
        val drawBar = globalView!!.findViewById<LinearLayout>(AppR.id.ww_draw_bar)
        val awayBar = globalView!!.findViewById<LinearLayout>(AppR.id.ww_away_bar)

        val homeWinPercent = globalView!!.findViewById<LatoBlackTextView>(AppR.id.txt_win_rate_1)
        val drawPercent = globalView!!.findViewById<LatoBlackTextView>(AppR.id.txt_win_rate_0)
        val awayWinPercent = globalView!!.findViewById<LatoBlackTextView>(AppR.id.txt_win_rate_2)

        // Percentages are rounded to whole numbers, so the three labels may not add up to exactly
        // 100.
        val homeVotePercantage = whoWinsInfo!!.homeVotePercentage.roundToInt()
        val drawVotePercentage = whoWinsInfo!!.drawVotePercentage.roundToInt()
        val awayVotePercentage = whoWinsInfo!!.awayVotePercentage.roundToInt()

        homeWinPercent.text = "%$homeVotePercantage"
        drawPercent.text = "%$drawVotePercentage"
        awayWinPercent.text = "%$awayVotePercentage"

        // Bar height in dp is percent * 110 / 100 in integer math. For 45%, 4950 / 100 gives 49
        // dp.
        homeBar.layoutParams.height = Utils.dpToPixel(activity, homeVotePercantage * 110 / 100)
        drawBar.layoutParams.height = Utils.dpToPixel(activity, drawVotePercentage * 110 / 100)
        awayBar.layoutParams.height = Utils.dpToPixel(activity, awayVotePercentage * 110 / 100)

        requireView().findViewById<View>(R.id.layoutWhoWinsResult)?.visibility = View.VISIBLE

        // Vote counts are written with the "%d OY" format, for example 12 becomes "12 OY".
        requireView().findViewById<LatoRegularTextView>(R.id.txt_win_number_1)
            ?.text = String.format("%d OY", whoWinsInfo!!.homeVoteCount)
        requireView().findViewById<LatoRegularTextView>(R.id.txt_win_number_0)
            ?.text = String.format("%d OY", whoWinsInfo!!.drawVoteCount)
        requireView().findViewById<LatoRegularTextView>(R.id.txt_win_number_2)
            ?.text = String.format("%d OY", whoWinsInfo!!.awayVoteCount)

        requireView().findViewById<LatoRegularTextView>(R.id.txt_win_team_1)?.text = homeTeam
        requireView().findViewById<LatoRegularTextView>(R.id.txt_win_team_2)?.text = awayTeam
    }

    /**
     * Debounces clicks. A second click within 650 ms of the last accepted one is ignored and does
     * not reset the timer.
     */
    private fun isClickDisabled(): Boolean {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < 650) {
            return true
        }
        lastTimeClicked = SystemClock.elapsedRealtime()

        return false
    }

    /**
     * Hides the voting buttons at once, so a second vote cannot be sent. If the post fails, the
     * results stay hidden until the next redraw.
     */
    private fun postWhoWins(choose: String) {
        requireView().findViewById<View>(R.id.layout_who_wins).visibility = View.GONE
        setShowProgresses(postWhoWinsMerger)

        fixtureService.postWhoWinsVote(matchId, choose)
            .enqueue(object : Callback<WhoWinsResponse> {
                override fun onFailure(call: Call<WhoWinsResponse>, t: Throwable) {
                    dismissProgresses(postWhoWinsMerger)
                }

                override fun onResponse(
                    call: Call<WhoWinsResponse>,
                    response: Response<WhoWinsResponse>
                ) {
                    if (response.isSuccessful && response.body() != null) {

                        // The vote response carries the updated totals, which are drawn right
                        // away.
                        whoWinsInfo = response.body()

                        initWhoWins()
                    }
                    dismissProgresses(postWhoWinsMerger)
                }
            })
    }

    /**
     * The higher score gets bold text and a draw sets both names to normal. A win does not reset
     * the losing side, so it keeps whatever typeface it had.
     */
    private fun setBoldWinnerTeamText(
        homeTxt: TextView,
        awayTxt: TextView,
        homeScore: Int,
        awayScore: Int
    ) {
        when {
            homeScore > awayScore -> homeTxt.setTypeface(null, Typeface.BOLD)
            homeScore < awayScore -> awayTxt.setTypeface(null, Typeface.BOLD)
            else -> {
                homeTxt.setTypeface(null, Typeface.NORMAL)
                awayTxt.setTypeface(null, Typeface.NORMAL)
            }
        }
    }

    /**
     * Draws bet rates. Nothing happens while rates is null or empty.
     */
    private fun setOdds() {
        if (Validate.isNullOrEmpty(rates)) {
            return
        }

        globalView!!.findViewById<View>(AppR.id.bet_rating_layout).visibility = View.VISIBLE

        // The rating layout is already visible when this check runs, but the rows stay unfilled if
        // the fragment is detached.
        if (!isAdded) return

        globalView!!.findViewById<View>(AppR.id.txt_empty).visibility = View.GONE
        globalView!!.findViewById<View>(AppR.id.scroll_odds).visibility = View.VISIBLE

        for (r in rates!!) {
            // Rate names without an entry in oddsMap are skipped.
            val id = oddsMap!![r.name] ?: continue

            val v = globalView!!.findViewById<View>(id)

            // OddBox views take the value through setValue. Plain TextViews get it as text.
            if (v is OddBox) {
                v.setValue(r.value)
            } else if (v is TextView) {
                v.text = r.value

                // The score grid is revealed only when at least one "Correct Score" rate has a
                // value.
                if (r.name.contains("Correct") && !Validate.isNullOrEmpty(r.value)) {
                    globalView!!.findViewById<View>(AppR.id.lnr_match_score).visibility = View.VISIBLE
                }
            }
        }

        matchDetail ?: return

        val status = matchDetail!!.status ?: return

        // The match code and the minimum bet count are shown unless
        // Validate.stringsEqualOrEmpty(status, "MS") holds. The minimum comes from the first rate
        // named "Final 1".
        if (!Validate.stringsEqualOrEmpty(status, "MS")) {

            val matchCode = globalView!!.findViewById<TextView>(AppR.id.txt_odds_match_code)
            matchCode.text = matchDetail!!.code

            for (r in rates!!) {
                if (Validate.stringsEqualOrEmpty(r.name, "Final 1")) {
                    val bs = globalView!!.findViewById<TextView>(AppR.id.txt_odds_mbs)
                    bs.text = "MBS: " + r.min
                    break
                }
            }
        }
    }

    /**
     * Registers a task in APITaskManager only while the host is alive and the swipe spinner is
     * idle. During pull-to-refresh the swipe spinner alone shows progress.
     */
    private fun setShowProgresses(taskId: String) {
        if (activity != null && !activity!!.isFinishing) {
            val swipeRefresh = requireView().findViewById<CustomSwipeToRefresh>(R.id.swipe_container)
            if (swipeRefresh != null && !swipeRefresh.isRefreshing) {
                APITaskManager.getInstance().addProgress(activity, taskId)
            }
        }
    }

    /**
     * Appends "\nSEÇ" to the name and shrinks only the original text to 0.8 size. For "Berabere",
     * the span covers characters 0 to 8 and leaves the added line at full size.
     */
    private fun setWhoWinsTextStyle(textView: LatoBoldTextView, text: String) {

        var text1 = text
        text1 += "\nSEÇ"

        val ss = SpannableString(text1)

        ss.setSpan(RelativeSizeSpan(0.8f), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        textView.setText(ss)
    }

    /**
     * Shows the vote buttons in place of the results and labels them with team names and uniforms.
     * The home and away teams must be non-null.
     */
    private fun showFirstTimePopup() {

        if (matchDetail == null) return

        requireView().findViewById<View>(R.id.layoutWhoWinsResult).visibility = View.GONE
        requireView().findViewById<View>(R.id.layout_who_wins).visibility = View.VISIBLE

        var temp = requireView().findViewById<LatoBoldTextView>(R.id.md_ww_home)
        var team = matchDetail!!.homeTeam
        setWhoWinsTextStyle(temp, team!!.name)

        temp = requireView().findViewById<LatoBoldTextView>(R.id.md_ww_away)
        team = matchDetail!!.awayTeam
        setWhoWinsTextStyle(temp, team!!.name)

        temp = requireView().findViewById<LatoBoldTextView>(R.id.md_ww_draw)
        setWhoWinsTextStyle(temp, "Berabere")

        // All three buttons share one listener, which reads the vote choice from the pressed
        // view's tag.
        requireView().findViewById<LatoBoldTextView>(R.id.md_ww_home).setOnClickListener(whoWinsButtonOnClickListener)
        requireView().findViewById<LatoBoldTextView>(R.id.md_ww_away).setOnClickListener(whoWinsButtonOnClickListener)
        requireView().findViewById<LatoBoldTextView>(R.id.md_ww_draw).setOnClickListener(whoWinsButtonOnClickListener)

        team = matchDetail!!.homeTeam
        var uniformImageView = requireView().findViewById<ImageView>(R.id.img_who_wins_home)
        GollerCepteBaseApp.getInstance().picasso.load(team!!.uniformUrl)
            .placeholder(ResR.drawable.default_uniform).into(uniformImageView)


        team = matchDetail!!.awayTeam
        uniformImageView = requireView().findViewById(R.id.img_who_wins_away)
        GollerCepteBaseApp.getInstance().picasso.load(team!!.uniformUrl)
            .placeholder(ResR.drawable.default_uniform).into(uniformImageView)


    }

    /**
     * Expands the comment when full text has been loaded. The text is parsed as HTML.
     */
    private fun showFullIddaaComment() {
        if (iddaaCommentDetail == null) return

        if (Validate.isNullOrEmpty(iddaaCommentDetail!!.text)) return

        // The HTML text is set 100 ms later, while the line limit is lifted at once. requireView
        // inside the delayed block needs the view to still exist when it runs.
        Handler().postDelayed({
            requireView().findViewById<TextView>(R.id.txt_iddaa_comment)!!.let {
                it.text = Html.fromHtml(iddaaCommentDetail!!.text)
            }
        }, 100)

        requireView().findViewById<TextView>(R.id.txt_iddaa_comment)?.let {
            it.maxLines = Integer.MAX_VALUE
            it.ellipsize = null
        }


        isFullCommentOpened = true

        requireView().findViewById<AppCompatButton>(R.id.btn_read_iddaa_comment)?.let {
            it.text =
                it.context.resources.getString(ResR.string.iddaa_comment_show_less)
        }

    }

    /**
     * Collapses the comment to two ellipsized lines of the summary and switches the button label
     * to read-more.
     */
    private fun showShortIddaaComment() {

        if (iddaaCommentSummary == null) return

        if (Validate.isNullOrEmpty(iddaaCommentSummary!!.desc)) return

        isFullCommentOpened = false

        requireView().findViewById<TextView>(R.id.txt_iddaa_comment)?.let {
            it.text = iddaaCommentSummary!!.desc
            it.maxLines = 2
            it.ellipsize = TextUtils.TruncateAt.END
        }

        requireView().findViewById<AppCompatButton>(R.id.btn_read_iddaa_comment)?.let {
            it.text =
                it.context.resources.getString(ResR.string.iddaa_comment_read_more)
        }

    }

    /**
     * Opens the team screen for the tapped uniform, passing the season key parsed from the round
     * key.
     */
    private fun startTeamDetailActivity(team: Team) {
        val intent = TeamDetailActivity.createIntent(
            activity,
            team.teamId,
            team.name,
            seasonHasKey
        )
        startActivity(intent)
    }

    /**
     * Reloads every section for the current match. It needs matchDetail with a non-empty matchId,
     * so it does nothing before onActivityCreated has copied it from the host.
     */
    private fun updateMatch() {
        //eğer maç bilgileri tekrar alındıysa, he şeyi yeniden güncelle.
        if (matchDetail == null)
            return

        if (Validate.isNullOrEmpty(matchDetail!!.matchId))
            return

        fetchMatchDetails(matchDetail!!.matchId)

        fetchAnalysis(matchDetail!!.matchId)

        // Only the comment that matches the current mode is fetched. The date is the part of
        // startDate before the first space.
        if (isFullCommentOpened) {
            val matchDate = matchDetail!!.startDate!!
                .split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()[0]
            fetchBetCommentAnalysis(matchDate, matchDetail!!.code)
        } else {
            val matchDate = matchDetail!!.startDate!!
                .split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()[0]
            fetchBetCommentSummary(matchDate, matchDetail!!.code)
        }

        // The rate key is the 1st, 3rd and 4th underscore parts of roundHashKey, so "A_B_C_D"
        // gives "A_C_D". At least four parts are needed.
        if (!Validate.isNullOrEmpty(matchDetail!!.roundHashKey)) {
            val parts = matchDetail!!.roundHashKey!!.split("_".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            var betKey = parts[0]
            betKey += "_"
            betKey += parts[2]
            betKey += "_"
            betKey += parts[3]

            fetchBetRates(betKey, matchDetail!!.matchId, matchDetail!!.code)
        }


        fetchWhoWinsData()
    }

    /**
     * Redraws the poll and, unless isRefreshing is true, the analysis sections, then the odds. The
     * scroll-to-top listener is registered before each step, so any layout pass caused by filling
     * a section scrolls back to the top.
     */
    fun initViews() {

        // to scroll to top
        if (requireView().findViewById<NestedScrollView>(R.id.scroll_analysis) == null)
            return

        requireView().findViewById<NestedScrollView>(R.id.scroll_analysis)
            .viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        // who wins
        if (matchDetail == null) return

        requireView().findViewById<NestedScrollView>(R.id.scroll_analysis)
            .viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        // The status comparison ignores case, so "Not_Started" matches the "NOT_STARTED" used
        // elsewhere.
        val notStarted =
            matchDetail!!.status != null && matchDetail!!.status.equals("Not_Started", ignoreCase = true)

        if (notStarted) {
            // Before kick-off, a stored vote flag shows the results. Otherwise the voting buttons
            // are shown.
            val isVoted = PrefsEncrypted.getBoolean(VOTED + "_" + matchId + "_", false)

            if (isVoted)
                initWhoWins()
            else
                showFirstTimePopup()

            requireView().findViewById<NestedScrollView>(R.id.scroll_analysis)
                .viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        }
        else {
            // Once the match has started, the vote flag is cleared and results are shown without
            // any voting.
            PrefsEncrypted.remove(VOTED + "_" + matchId + "_")
            initWhoWins()
        }

        if (!isRefreshing) {

            initIddaaComment()

            requireView().findViewById<NestedScrollView>(R.id.scroll_analysis)
                .viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            initMutualMatches()
            requireView().findViewById<NestedScrollView>(R.id.scroll_analysis)
                .viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            initLastMatches()
            requireView().findViewById<NestedScrollView>(R.id.scroll_analysis)
                .viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            initInjuries()
            requireView().findViewById<NestedScrollView>(R.id.scroll_analysis)
                .viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            initRecentMatches()
        }

        // Initialize bets
        requireView().findViewById<NestedScrollView>(R.id.scroll_analysis)
            .viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        // Odds are drawn even when isRefreshing is true.
        setOdds()

    }

    /**
     * Styles the views, reads the arguments, shows whatever match data the host already has, and
     * wires pull-to-refresh to updateMatch.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<CustomSwipeToRefresh>(R.id.swipe_container).setColorSchemeResources(
            ResR.color.swipe_refresh_first_color,
            ResR.color.swipe_refresh_second_color,
            ResR.color.swipe_refresh_third_color,
            ResR.color.swipe_refresh_fourth_color
        )

        // Fonts are loaded from the app assets by path. Loading fails if the files are missing.
        val wheatherTypeface = Typeface.createFromAsset(requireActivity().assets, "fonts/Lato-Black.ttf")
        requireView().findViewById<TextView>(R.id.iddaa_code).typeface = wheatherTypeface
        val infoTypeface = Typeface.createFromAsset(requireActivity().assets, "fonts/Lato-Regular.ttf")
        requireView().findViewById<TextView>(R.id.txt_stadium).typeface = infoTypeface
        requireView().findViewById<TextView>(R.id.txt_refree).typeface = infoTypeface
        requireView().findViewById<TextView>(R.id.txt_tv).typeface = infoTypeface
        val arguments = arguments

        if (arguments != null) {
            matchId = arguments.getString("matchId")
            homeTeam = arguments.getString("hometeam")
            awayTeam = arguments.getString("awayteam")

            isRefreshing = arguments.getBoolean("isRefreshing")
            val roundStr = arguments.getString("roundHasKey")
            // roundHasKey needs at least four underscore parts. Only the first four are kept, so
            // "A_B_C_D_E" gives "A_B_C_D".
            if (!Validate.isNullOrEmpty(roundStr)) {
                val strParts =
                    roundStr!!.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                seasonHasKey =
                    strParts[0] + "_" + strParts[1] + "_" + strParts[2] + "_" + strParts[3]
            }

            // Uses the match the host activity already holds, so the header and info show before
            // any request finishes.
            matchDetail = (getActivity() as MatchDetailActivity).matchDetail
            if (matchDetail != null) {
                initMatchInfo()
                initMatchHeader()
            }
        }

        // Scrolls to the top on the next layout pass and then unregisters itself, so it fires once
        // for each registration.
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            @Suppress("deprecation")
            override fun onGlobalLayout() {
                requireView().findViewById<NestedScrollView>(R.id.scroll_analysis)
                    .fullScroll(View.FOCUS_UP)

                requireView().findViewById<NestedScrollView>(R.id.scroll_analysis)
                    .viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }

        requireView().findViewById<NestedScrollView>(R.id.scroll_analysis)
            .viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        requireView().findViewById<CustomSwipeToRefresh>(R.id.swipe_container)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {

                override fun onRefresh() {
                    // Refreshes only while attached, because updateMatch and the callbacks use
                    // requireView.
                    if (isAdded) {
                        val swipeContainer = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)
                        swipeContainer?.isRefreshing = true
                        Logger.status("${javaClass.simpleName} reloaded")
                        updateMatch()
                    }
                }
            })
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Keeps a typed reference to the host. A host of any other class fails here with a cast
        // exception.
        this.activity = activity as MatchDetailActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The odds map must exist before any bet rates arrive.
        putAll()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root is not attached to the container here. Attaching it is left to the fragment
        // manager.
        globalView = inflater
            .inflate(AppR.layout.nd_match_analysis, container, false)
        return globalView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onFailCreate(isOK: Boolean) {
        // Reloads only when isOK is true.
        if (isOK)
            updateMatch()
    }

    override fun onFragmentVisible() {
    }

    /**
     * External refresh requests go through the same full reload as pull-to-refresh.
     */
    override fun onRefreshFragment() {
        updateMatch()
    }

    override fun onResume() {
        super.onResume()

        // get the latest data
        Handler().postDelayed({
            // Reloads 300 ms after resume, skipping the reload if the view is gone by then.
            if (view != null) updateMatch()
        }, 300)

        val flContainer = requireView().findViewById<FrameLayout>(R.id.fl_match_analysis_banner_container)
        val instance = SspManager.getInstance()
        // Requests a 320 by 100 sticky banner for the container. A null ad hides the container on
        // the main thread, and the view?. lookup keeps this safe if the view was destroyed.
        instance.requestStickyBanner("ad.bannerInviteFriendSticky", Size(320, 100), flContainer) { ad ->
            ad ?: run {
                // no banner delivered, hide its container
                CoroutineScope(Dispatchers.Main).launch {
                    view?.findViewById<FrameLayout>(R.id.fl_match_analysis_banner_container)?.visibility =
                        View.GONE
                }
            }
        }
    }

    /**
     * Keys must equal Odd.name exactly, including comma decimals such as "1,5". An unmapped name
     * is skipped by setOdds.
     */
    fun putAll() {
        oddsMap = HashMap()

        oddsMap!!["Final Over 1,5"] = AppR.id.over_15
        oddsMap!!["Final Under 1,5"] = AppR.id.under_15

        oddsMap!!["Final Over 3,5"] = AppR.id.over_35
        oddsMap!!["Final Under 3,5"] = AppR.id.under_35

        oddsMap!!["Final 12"] = AppR.id.cs_12
        oddsMap!!["Final 1X"] = AppR.id.cs_1x
        oddsMap!!["Final X2"] = AppR.id.cs_x2

        oddsMap!!["Final 1"] = AppR.id.ms_1
        oddsMap!!["Final 2"] = AppR.id.ms_2
        oddsMap!!["Final X"] = AppR.id.ms_0

        oddsMap!!["Goal"] = AppR.id.kg_var
        oddsMap!!["Odd"] = AppR.id.tek
        oddsMap!!["Even"] = AppR.id.cift

        oddsMap!!["Sum of Goals 0-1"] = AppR.id.tg_01
        oddsMap!!["Sum of Goals 2-3"] = AppR.id.tg_23
        oddsMap!!["Sum of Goals 4-6"] = AppR.id.tg_46
        oddsMap!!["Sum of Goals 7+"] = AppR.id.tg_7

        oddsMap!!["Final With Handicap 1"] = AppR.id.han_1
        oddsMap!!["Final With Handicap 2"] = AppR.id.han_2
        oddsMap!!["Final With Handicap X"] = AppR.id.han_0

        oddsMap!!["No Goal"] = AppR.id.kg_yok
        oddsMap!!["Under/Over Over"] = AppR.id.over_25
        oddsMap!!["Under/Over Under"] = AppR.id.under_25

        oddsMap!!["Half 1"] = AppR.id.hf_1
        oddsMap!!["Half 2"] = AppR.id.hf_2
        oddsMap!!["Half X"] = AppR.id.hf_0

        oddsMap!!["Half Time Over 1,5"] = AppR.id.over_hf_15
        oddsMap!!["Half Time Under 1,5"] = AppR.id.under_hf_15

        oddsMap!!["Half/Final 1-1"] = AppR.id.hf_11
        oddsMap!!["Half/Final 1-2"] = AppR.id.hf_12
        oddsMap!!["Half/Final 1-X"] = AppR.id.hf_1x
        oddsMap!!["Half/Final 2-1"] = AppR.id.hf_21
        oddsMap!!["Half/Final 2-2"] = AppR.id.hf_22
        oddsMap!!["Half/Final 2-X"] = AppR.id.hf_2x
        oddsMap!!["Half/Final X-1"] = AppR.id.hf_x1
        oddsMap!!["Half/Final X-2"] = AppR.id.hf_x2
        oddsMap!!["Half/Final X-X"] = AppR.id.hf_xx

        // One entry exists for each cell of the correct-score grid, six home rows by six away
        // columns, with "5+" as the last row and column.
        oddsMap!!["Correct Score 0-0"] = AppR.id.ms_00
        oddsMap!!["Correct Score 0-1"] = AppR.id.ms_01
        oddsMap!!["Correct Score 0-2"] = AppR.id.ms_02
        oddsMap!!["Correct Score 0-3"] = AppR.id.ms_03
        oddsMap!!["Correct Score 0-4"] = AppR.id.ms_04
        oddsMap!!["Correct Score 0-5+"] = AppR.id.ms_05
        oddsMap!!["Correct Score 1-0"] = AppR.id.ms_10
        oddsMap!!["Correct Score 1-1"] = AppR.id.ms_11
        oddsMap!!["Correct Score 1-2"] = AppR.id.ms_12
        oddsMap!!["Correct Score 1-3"] = AppR.id.ms_13
        oddsMap!!["Correct Score 1-4"] = AppR.id.ms_14
        oddsMap!!["Correct Score 1-5+"] = AppR.id.ms_15
        oddsMap!!["Correct Score 2-0"] = AppR.id.ms_20
        oddsMap!!["Correct Score 2-1"] = AppR.id.ms_21
        oddsMap!!["Correct Score 2-2"] = AppR.id.ms_22
        oddsMap!!["Correct Score 2-3"] = AppR.id.ms_23
        oddsMap!!["Correct Score 2-4"] = AppR.id.ms_24
        oddsMap!!["Correct Score 2-5+"] = AppR.id.ms_25
        oddsMap!!["Correct Score 3-0"] = AppR.id.ms_30
        oddsMap!!["Correct Score 3-1"] = AppR.id.ms_31
        oddsMap!!["Correct Score 3-2"] = AppR.id.ms_32
        oddsMap!!["Correct Score 3-3"] = AppR.id.ms_33
        oddsMap!!["Correct Score 3-4"] = AppR.id.ms_34
        oddsMap!!["Correct Score 3-5+"] = AppR.id.ms_35
        oddsMap!!["Correct Score 4-0"] = AppR.id.ms_40
        oddsMap!!["Correct Score 4-1"] = AppR.id.ms_41
        oddsMap!!["Correct Score 4-2"] = AppR.id.ms_42
        oddsMap!!["Correct Score 4-3"] = AppR.id.ms_43
        oddsMap!!["Correct Score 4-4"] = AppR.id.ms_44
        oddsMap!!["Correct Score 4-5+"] = AppR.id.ms_45
        oddsMap!!["Correct Score 5+-0"] = AppR.id.ms_50
        oddsMap!!["Correct Score 5+-1"] = AppR.id.ms_51
        oddsMap!!["Correct Score 5+-2"] = AppR.id.ms_52
        oddsMap!!["Correct Score 5+-3"] = AppR.id.ms_53
        oddsMap!!["Correct Score 5+-4"] = AppR.id.ms_54
        oddsMap!!["Correct Score 5+-5+"] = AppR.id.ms_55
    }

    /**
     * Rows of one team's last matches. Row 0 carries a header with the team name upper-cased, and
     * the last row carries the shadow and rounded corners. isHome picks the team.
     */
    inner class LastMatchesAdapter(
        private val resourceId: Int,
        private var recentMatches: List<RecentMatch>?,
        private val isHome: Boolean
    ) :
        ArrayAdapter<RecentMatch>(requireContext(), resourceId, recentMatches ?: emptyList()) {

        /**
         * Count and items come from the list swapped in by reloadData, not from the list given to
         * the superclass.
         */
        override fun getCount(): Int {
            return recentMatches!!.size
        }

        override fun getItem(index: Int): RecentMatch? {
            return recentMatches!![index]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val item: ItemHolder
            // Recycled rows reuse the ItemHolder stored in their tag, so views are looked up only
            // when a row is inflated.
            if (view != null) {
                item = view.tag as ItemHolder
            } else {
                view = LayoutInflater.from(context).inflate(resourceId, parent, false)!!

                item = ItemHolder(view)
                view.tag = item
            }

            if (position == 0) {
                item.header.visibility = View.VISIBLE

                if (isHome) {
                    // The header reads team names from matchDetail, so the adapter relies on
                    // matchDetail being loaded.
                    item.headerTitle.text =
                        "SON 5 MAÇ: " + matchDetail!!.homeTeam!!.name.uppercase(Locale.getDefault())
                } else {
                    item.headerTitle.text =
                        "SON 5 MAÇ: " + matchDetail!!.awayTeam!!.name.uppercase(Locale.getDefault())
                }
            } else {
                item.header.visibility = View.GONE
            }

            if (position == count - 1) {
                item.bottom_shdow.visibility = View.VISIBLE
            } else {
                item.bottom_shdow.visibility = View.GONE
            }

            getItem(position)?.let {
                item.score.text =
                    it.homeTeamScore + "-" + it.awayTeamScore
                item.home.text = it.homeTeamName
                item.away.text = it.awayTeamName
                item.halftime.text =
                    String.format("%s:%s", it.homeTeamHtScore, it.awayTeamHtScore)
                // The date is the part before the first space, reformatted from "dd.MM.yyyy" to
                // "dd.MM.yy". If that fails, the raw string is shown.
                try {
                    item.date.text = reformatDateString(
                        it.date.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0],
                        "dd.MM.yyyy", "dd.MM.yy"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    item.date.text = it.date
                }
            }

            val lineColor: Int
            var bgColor1: String? = null
            // Even rows get the dark background and the even-row color string. Odd rows get the
            // plain rectangle and a null color.
            if (position % 2 == 0) {
                lineColor = ResR.drawable.nd_standing_item_bg_dark
                bgColor1 = "#19d8d8d8"
            } else {
                lineColor = ResR.drawable.bg_rectangle
            }

            item.last_match_layout.background = context.resources.getDrawable(lineColor)

            // The last row's background is replaced by one with rounded bottom corners of radius
            // 7.2 in the row's color.
            if (position == count - 1) {
                item.last_match_layout.background =
                    Utils.updateBottomCorners(context, 7.2, bgColor1)
            }

            return view
        }

        fun reloadData(matches: List<RecentMatch>) {
            recentMatches = matches
            notifyDataSetChanged()
        }
    }

    /**
     * View lookups for one match row. The same holder class serves both the last matches and the
     * mutual matches adapters.
     */
    inner class ItemHolder(v: View) {
        internal var score: TextView = v.findViewById(AppR.id.analysis_score)
        internal var home: TextView = v.findViewById(AppR.id.analysis_team_home)
        internal var away: TextView = v.findViewById(AppR.id.analysis_team_away)
        internal var date: TextView = v.findViewById(AppR.id.analysis_date)
        internal var halftime: TextView = v.findViewById(AppR.id.analysis_half_time)
        internal var header: LinearLayout = v.findViewById(AppR.id.mutual_matches_header)
        internal var bottom_shdow: ImageView = v.findViewById(AppR.id.footer_shadow)
        internal var headerTitle: TextView = header.findViewById(com.obsalio.nmfcm.R.id.header_title)
        internal var last_match_layout: RelativeLayout = v.findViewById(AppR.id.last_item_lay)
    }

    /**
     * Rows of mutual matches. The header appears only on row 0, and the team with the higher score
     * is shown in bold.
     */
    inner class MutualMatchesAdapter(
        private val resourceId: Int,
        private var recentMatches: List<RecentMatch>?
    ) : ArrayAdapter<RecentMatch>(requireContext(), resourceId, recentMatches ?: emptyList()) {

        override fun getCount(): Int {
            return recentMatches!!.size
        }

        override fun getItem(position: Int): RecentMatch? {
            return recentMatches!![position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            if (view == null) {
                view = LayoutInflater.from(context).inflate(resourceId, parent, false)!!
                view.tag = ItemHolder(view)
            }

            val item = getItem(position)

            // A null item returns the row without filling it.
            if (item == null) return view

            val holder = view!!.tag as ItemHolder
            holder.score.text =
                String.format("%s - %s", item.homeTeamScore, item.awayTeamScore)
            holder.home.text = item.homeTeamName
            holder.away.text = item.awayTeamName
            holder.halftime.text =
                String.format("%s - %s", item.homeTeamHtScore, item.awayTeamHtScore)
            // Mutual dates are parsed as "dd.MM.yyyy hh:mm:ss", unlike the date-only parse in
            // LastMatchesAdapter.
            holder.date.text = reformatDateString(item.date, "dd.MM.yyyy hh:mm:ss", "dd.MM.yy")

            // Scores must be integer strings. A "-" or empty score throws from toInt.
            val homeScore = item.homeTeamScore.toInt()
            val awayScore = item.awayTeamScore.toInt()
            setBoldWinnerTeamText(holder.home, holder.away, homeScore, awayScore)

            if (position == 0) {
                holder.header.visibility = View.VISIBLE
            } else {
                holder.header.visibility = View.GONE
            }

            // Rows alternate backgrounds, and the last row gets rounded bottom corners in its
            // row's color. A null color is used when the last row is odd.
            val color: Int
            val rowColor: String?
            if (position % 2 == 0) {
                color = ResR.drawable.nd_standing_item_bg_dark
                rowColor = "#19d8d8d8"
            } else {
                color = ResR.drawable.bg_rectangle

                rowColor = null
            }
            holder.last_match_layout.background = context.resources.getDrawable(color)
            if (position == count - 1) {
                holder.last_match_layout.background =
                    Utils.updateBottomCorners(context, 7.2, rowColor)
            }

            if (position == count - 1) {
                holder.bottom_shdow.visibility = View.VISIBLE
            } else {
                holder.bottom_shdow.visibility = View.GONE
            }


            return view
        }

        fun reloadData(data: List<RecentMatch>) {
            recentMatches = data
            notifyDataSetChanged()
        }
    }

    /**
     * Rows of missing players. Each player's team name is found by comparing its teamId with the
     * analysis home and away ids.
     */
    inner class NewInjuryAdapter(
        private val resourceId: Int,
        private var injuries: List<MissingPlayer>?,
        private val match: AnalysisResponse
    ) : ArrayAdapter<MissingPlayer>(requireContext(), resourceId, injuries ?: emptyList()) {

        override fun getCount(): Int {
            return injuries!!.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            if (view == null) {
                view = LayoutInflater.from(context).inflate(resourceId, parent, false)
                view.tag = ItemHolder(view)
            }

            val holder = view!!.tag as ItemHolder

            // Items are read straight from injuries, which reloadData replaces.
            val item = injuries!![position]

            if (position == 0) {
                holder.lnrHeader.visibility = View.VISIBLE
            } else {
                holder.lnrHeader.visibility = View.GONE
            }

            if (position == count - 1) {
                holder.bottomShadow.visibility = View.VISIBLE
            } else {
                holder.bottomShadow.visibility = View.GONE
            }

            holder.txtPlayerName.text = item.name
            holder.txtPlayerDesc.text = item.desc

            // The row view, the player's id and a label string are passed to startPlayerActivity.
            holder.v.startPlayerActivity(item.id, "Maç Detay/Analiz/Futbolcu Detay")

            // A player whose teamId matches neither id keeps whatever team text the recycled row
            // held.
            if (!Validate.isNullOrEmpty(match.homeTeamId)
                && item.teamId == match.homeTeamId
            ) {
                holder.txtTeamName.text = match.homeTeamName
            } else if (!Validate.isNullOrEmpty(match.awayTeamId)
                && item.teamId == match.awayTeamId
            ) {
                holder.txtTeamName.text = match.awayTeamName
            }

            return view
        }

        fun reloadData(list: List<MissingPlayer>) {
            injuries = list
            notifyDataSetChanged()
        }

        inner class ItemHolder(val v: View) {
            var txtPlayerName: TextView = v.findViewById(AppR.id.injury_home_player)
            var txtPlayerDesc: TextView = v.findViewById(AppR.id.injury_home_desc)
            var txtTeamName: TextView = v.findViewById(AppR.id.injury_team_name)
            var lnrHeader: LinearLayout = v.findViewById(AppR.id.mutual_matches_header)
            var bottomShadow: ImageView = v.findViewById(AppR.id.footer_shadow)
        }
    }

    /**
     * Form strip of one team. It shares its list with the ArrayAdapter superclass, so setItem
     * edits that same list in place.
     */
    inner class RecentMatchesAdapter(private val recentMatches: ArrayList<String>) :
        ArrayAdapter<String>(
            requireContext(),
            AppR.layout.recentmatches_list_item, recentMatches
        ) {

        override fun getCount(): Int {
            return recentMatches.size
        }

        override fun getItem(index: Int): String? {
            return recentMatches[index]
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            var v = view
            val item: ViewHolder
            if (v != null) {
                item = v.tag as ViewHolder
            } else {
                v = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(AppR.layout.recent_matches_item, parent, false)!!

                item = ViewHolder(v)
                v.tag = item
            }

            // The display code is "G" for "W", "M" for "L" and "B" for any other entry.
            val matchStatus = getItem(position) ?: return v

            val code = if (matchStatus == "W")
                "G"
            else if (matchStatus == "L") "M" else "B"

            item.layout.background = winDrawLost(code)
            item.txt.text = code

            return v
        }

        /**
         * Clearing and refilling the shared list keeps this adapter and its superclass in
         * agreement.
         */
        fun setItem(recentMatches: List<String>) {
            this.recentMatches.clear()
            this.recentMatches.addAll(recentMatches)
            notifyDataSetChanged()
        }

        /**
         * Builds a rounded background tinted by code, with one tint for "G", one for "M" and one
         * for every other value.
         */
        private fun winDrawLost(code: String?): GradientDrawable {
            val colorCode = code ?: ""
            val gradientDrawable = GradientDrawable()
            val f = 7.2f
            // The eight values are x and y radii for the four corners, all 7.2.
            gradientDrawable.cornerRadii = floatArrayOf(f, f, f, f, f, f, f, f)
            when (colorCode) {
                "G" -> gradientDrawable.colorFilter = LightingColorFilter(
                    Color.parseColor("#1b9619"),
                    Color.parseColor("#1b9619")
                )
                "M" -> gradientDrawable.colorFilter = LightingColorFilter(
                    Color.parseColor("#990000"),
                    Color.parseColor("#990000")
                )
                else -> gradientDrawable.colorFilter = LightingColorFilter(
                    Color.parseColor("#ff5719"),
                    Color.parseColor("#ff5719")
                )
            }

            return gradientDrawable
        }

        inner class ViewHolder(v: View) {
            var txt: TextView = v.findViewById(AppR.id.match_status_txt)
            var layout: RelativeLayout = v.findViewById(AppR.id.match_status_layout)
        }
    }

    /**
     * Distinct progress tags, so APITaskManager can track each request's progress separately.
     */
    companion object {
        const val analysisProgressMerger = "fetch_analysis_progress_merger_tag"
        const val betRatesProgressMerger = "fetch_bet_rates_progress_merger_tag"
        const val matchDetailProgressMerger =
            "fetch_match_detail_progress_merger_tag"
        const val commentAnalysisProgressMerger =
            "fetch_comment_analysis_progress_merger_tag"
        const val commentSummaryProgressMerger =
            "commentSummaryProgressProgressMerger"
        const val oldMatchIdProgressMerger =
            "oldMatchIdProgressMerger"

        /**
         * Prefix of the preference key that records a poll vote for one match.
         */
        const val VOTED = "voted"

        /**
         * Puts every parameter into the arguments bundle under the keys onActivityCreated reads. A
         * null isRefreshing is stored as false.
         */
        fun getInstance(
            matchId: String?, isRefreshing: Boolean?, hometeam: String?, awayteam: String?,
            hometeamId: String?, roundHasKey: String?
        ): MatchAnalysisFragment {
            val bundle = Bundle()
            bundle.putString("matchId", matchId)
            bundle.putBoolean("isRefreshing", isRefreshing ?: false)
            bundle.putString("hometeam", hometeam)
            bundle.putString("awayteam", awayteam)
            bundle.putString("hometeamId", hometeamId)
            bundle.putString("roundHasKey", roundHasKey)

            val fragment = MatchAnalysisFragment()
            fragment.arguments = bundle

            return fragment
        }
    }
}
