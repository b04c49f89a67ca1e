/*
 * Shows the football matches of one chosen day as a list grouped by tournament, with a horizontal
 * date picker, a calendar dialog, a live-only filter, a notified-only filter and ads. Showing the
 * screen, picking a day, swiping to refresh or toggling a switch leads to fetchLiveMatches, which
 * stores the day's tournaments and then calls initViews and registerSse once the registered push
 * tags are known. If the tags are not known yet, it asks PushViewModel for them, and that observer
 * does the redraw. For today with live matches, a server-sent event stream patches status and
 * scores in place, and a 30-second timer advances the minutes. Pausing, stopping or destroying the
 * view closes the stream, and the last two also stop the timer.
 */
package com.weltato.sysabexGollerCepte.fragment

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.fragment.helper.FragmentVisibilityListener
import com.weltato.sysabexGollerCepte.horizontalpicker.DatePickerListener
import com.weltato.sysabexGollerCepte.horizontalpicker.HorizontalPicker
import com.weltato.sysabexGollerCepte.horizontalpicker.Week
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import com.weltato.sysabexGollerCepte.network.services.fixture.dailymatchesresponse.DailyLiveMatches
import com.weltato.sysabexGollerCepte.network.services.fixture.dailymatchesresponse.DailyMatchTournament
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.weltato.sysabexGollerCepte.network.sse.SseConnectionController
import com.weltato.sysabexGollerCepte.network.sse.oksse.RealServerSentEvent
import com.weltato.sysabexGollerCepte.network.sse.oksse.ServerSentEvent
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.weltato.sysabexGollerCepte.utils.Constants
import com.weltato.sysabexGollerCepte.utils.Logger
import com.weltato.sysabexGollerCepte.utils.TimeUtils
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.sysabex.gollercepte.view.adapters.MatchesAdapter
import com.sysabex.gollercepte.view.fragments.BaseNotificationDialogFragment
import com.sysabex.gollercepte.view.fragments.NotificationRegisterFragment
import com.sysabex.gollercepte.viewmodel.PushViewModel
import com.sysabex.utils.checkLastClickTime
import com.sysabex.utils.loadWithGlide
import com.sysabex.utils.showAlert
import com.sysabex.utils.SspManager
import com.sysabex.utils.tint

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Request

import org.joda.time.DateTime

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

/**
 * Gets date picks through DatePickerListener and the notification sheet's save and cancel
 * callbacks through its base class; mHandler and registeredMatchTags come from that base class.
 */
class LiveScoreFragment : BaseNotificationDialogFragment(), DatePickerListener, FragmentVisibilityListener {

    private val gson: Gson by lazy { Gson() }
    private val adapter: MatchesAdapter by lazy { initAdapter() }
    /**
     * Picked day, month and year; showDateDialog keeps mMonth 1-based, so it passes mMonth - 1
     * back to DatePickerDialog.
     */
    var mDay: Int = 0
    var mMonth: Int = 0
    var mYear: Int = 0
    private var selectedDate: String? = null

    /**
     * Tournaments for the list after filtering; set to null while a request is in flight, so the
     * tags observer and the timer see no matches until the answer comes.
     */
    private var currentTournaments: List<DailyMatchTournament>? = null
    /**
     * Wraps the fetched day; registerSse reads isToday and hasLiveMatch from it, and
     * findAndReplaceMatch patches its tournaments.
     */
    private var dailyLiveMatches: DailyLiveMatches? = null
    /**
     * currentTournaments is a new list that holds these same tournament objects, so filtering one
     * also empties matches out of the other.
     */
    private var allTournaments: List<DailyMatchTournament>? = null
    private var isLiveFiltered = false
    private var isFilteredNotification = false
    private var isOnRetryError = false
    /**
     * Set before connecting and cleared only in onClosed, so a second registerSse call opens no
     * second stream while one exists.
     */
    private var isSseRegistered = false
    private var sse: RealServerSentEvent? = null
    /** The matches request made last: answers to earlier ones are out of date when they come. */
    private var matchesCall: Call<List<DailyMatchTournament>>? = null
    /**
     * Counts stream retry errors since the last open; onRetryError stops asking for a refetch once
     * this reaches 5.
     */
    private var sseCount: Int = 0

    /**
     * Keeps registerSse from queuing a second timer runnable; stopTimer clears it.
     */
    private var isTimerStarted = false
    private var mPushViewModel: PushViewModel? = null

    companion object {
        /**
         * Worked number: 13 days are shown on each side of the picked day.
         */
        const val PICKER_OFFSET = 13
        /**
         * 13 * 2 + 1 = 27 days: 13 before, the picked day and 13 after.
         */
        const val PICKER_DAYS = PICKER_OFFSET * 2 + 1
        /**
         * Task id under which this screen's loading progress is counted in APITaskManager.
         */
        const val fetchLiveMatchesMerger = "fetchLiveMatchesProgressMerger"
        const val TAG = "LiveScore"

        fun newInstance(): LiveScoreFragment {
            return LiveScoreFragment()
        }
    }

    override fun onWeekSelected(weekSelected: Week) {

    }

    /**
     * Both switches are turned off first, and each change fires its own listener and fetch; the
     * later initTasks call sends the last request, so matchesCall keeps only that answer.
     */
    override fun onDateSelected(dateSelected: DateTime) {

        val cal = Calendar.getInstance()
        cal.timeInMillis = dateSelected.millis

        // LLLL is the stand-alone month name shown above the picker.
        val formatedMonth = TimeUtils.formatDate(cal.time, "LLLL")
        requireView().findViewById<TextView>(R.id.tv_picker_month)?.text = formatedMonth

        mDay = dateSelected.dayOfMonth
        mMonth = dateSelected.monthOfYear
        mYear = dateSelected.year
        val cal2 = dateSelected.toCalendar(Locale.getDefault())

        selectedDate = TimeUtils.dateToString(cal2, "yyyy-MM-dd")
        requireView().findViewById<SwitchCompat>(R.id.switch_live)?.isChecked = false
        requireView().findViewById<SwitchCompat>(R.id.switch_notification)?.isChecked = false
        initTasks()
    }


    /**
     * Worked out again on each read: ten years after now, and below ten years before now; these
     * bound the calendar dialog.
     */
    private val maximumDateLimit: Date get() = Calendar.getInstance().apply { add(Calendar.YEAR, 10) }.time

    private val minimumDateLimit: Date get() = Calendar.getInstance().apply { add(Calendar.YEAR, -10) }.time

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_live_score, container, false)
    }

    /*
    Sets up the date picker, the filter switches, the ads and the match list
    */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onClick event for the event calendar icon
        requireView().findViewById<ImageView?>(R.id.picker_calendar)?.apply {
            setOnClickListener {
                showDateDialog()
            }
            tint(R.color.team_theme_main_color)
        }
        requireView().findViewById<AppCompatImageView?>(R.id.picker_pointer)?.apply {
            tint(R.color.team_theme_main_color)
        }

        //set the spin refresh color varaiation
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.apply {
            setColorSchemeResources(
                R.color.swipe_refresh_first_color,
                R.color.swipe_refresh_second_color,
                R.color.swipe_refresh_third_color,
                R.color.swipe_refresh_fourth_color
            )

            // Setting isRefreshing first makes showProgresses skip its own progress, so only the
            // spinner is shown.
            setOnRefreshListener {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing =
                    true
                initTasks()
            }
        }


        requireView().findViewById<SwitchCompat>(R.id.switch_live)?.apply {
            // A fresh fetch is needed rather than a redraw, because filtering removes matches from
            // the shared tournament objects and only new data brings them back.
            setOnCheckedChangeListener { _, checked ->
                recentlySelectedSwitch = requireView().findViewById(R.id.switch_live)
                isLiveFiltered = checked
                fetchLiveMatches(selectedDate)
            }
        }

        requireView().findViewById<SwitchCompat>(R.id.switch_notification)?.apply {
            setOnCheckedChangeListener { _, checked ->
                recentlySelectedSwitch = requireView().findViewById(R.id.switch_notification)
                isFilteredNotification = checked
                fetchLiveMatches(selectedDate)
            }
        }

        initPicker()

        // Scoped to this fragment, so the registered tags survive until the fragment itself is
        // gone.
        mPushViewModel = ViewModelProvider(this, ViewModelFactory.getInstance()).get(
            PushViewModel::class.java
        ).also {
            it.registeredMatches.observe(viewLifecycleOwner) { map ->
                registeredMatchTags = map
                // Tags can come before or after the matches; when the matches are not in yet,
                // fetchLiveMatches does the drawing when they come.
                if (currentTournaments != null) {
                    initViews()
                    registerSse()
                }
            }
        }

        // Tab 2
        context?.let { context ->
            SspManager.getInstance()
                .requestInterstitial("ad.interstitialTab2", Size(320, 480), context) { ssp ->
                    if (ssp == null) {

                        // The SSP callback gives null when it has no ad; the fallback ad is then
                        // shown on the main thread.
                        CoroutineScope(Dispatchers.Main).launch {
                            AdvertisementManager.getInstance().showInterstitialAd(
                                "ad.interstitialTab2", activity, lifecycle
                            )
                        }

                    }
                }
        }

        // Sticky Banner -  Live Score
        SspManager.getInstance()
            .requestStickyBanner("ad.bannerLiveScoreSticky", Size(320, 100),
                requireView().findViewById(R.id.flBannerContainerLiveScore)) { ssp ->
                if (ssp == null) {

                    CoroutineScope(Dispatchers.Main).launch {
                        // The callback can come after the view is destroyed; then nothing is
                        // shown.
                        val fragmentView = view ?: return@launch
                        AdvertisementManager.getInstance().showSingleBannerAd(
                            "ad.bannerLiveScoreSticky",
                            context,
                            fragmentView.findViewById(R.id.flBannerContainerLiveScore)) {

                            // The mini player is moved up by the banner's measured height so the
                            // two do not overlap.
                            if(isVisible && activity is TtsActivity) {
                                (activity as TtsActivity).updateMiniPlayerOffset(requireView().findViewById<FrameLayout>(R.id.flBannerContainerLiveScore).measuredHeight)
                            }
                        }
                    }
                }
            }

        showTopBarAd()

        requireView().findViewById<RecyclerView>(R.id.rv_matches)?.apply {
            adapter = this@LiveScoreFragment.adapter
        }
    }

    /**
     * Puts the activity's top bar back as it was before showTopBarAd changed it.
     */
    override fun onDetach() {
        super.onDetach()
        if (requireActivity() is MainActivity)
            (requireActivity() as MainActivity).resetTopBarAd()
    }

    /**
     * Runs only when globals.teamId is 0 and the ad.navigationLiveScore slot is enabled; the image
     * and the color are each applied only when the config gives a non-empty value.
     */
    private fun showTopBarAd() {

        val adManager = AdvertisementManager.getInstance()
        val topBarImage: ImageView = (requireActivity() as MainActivity).findViewById(com.sysabex.gollercepte1903.R.id.img_top_bar)!!
        val toolbar: Toolbar = (requireActivity() as MainActivity).findViewById(com.sysabex.gollercepte1903.R.id.toolbarMain)!!
        if (GollerCepteBaseApp.getInstance().globals.teamId ==  0 && adManager.isEnabled("ad.navigationLiveScore")) {
            val imageUrl: String? = adManager.getImageUrl( "ad.navigationLiveScore") // Retrieve the image URL
            if (!imageUrl.isNullOrEmpty()) {
                loadWithGlide(topBarImage, imageUrl, null, null)
            }

            val color: String? = adManager.get( "ad.navigationLiveScore" + ".color")
            if (!color.isNullOrEmpty()) {
                toolbar.background = ColorDrawable(Color.parseColor(color))
            }
        }
    }


    /*
    Override implementation of onResume() from class super
    Fetches the matches and registers the live stream while accessing this screen
    initTasks() and registerSse() will be called here
     */
    override fun onResume() {
        // Each time the screen comes back, the day is fetched again; registerSse uses the last
        // loaded day, so a stream can reopen before the new answer comes.
        super.onResume()

        initTasks()
        registerSse()
    }


    override fun onRefreshFragment() {
        // No-op
    }

    override fun onFragmentVisible() {
        // No-op
    }

    override fun onFailCreate(isOK: Boolean) {
    }

    /*
    Override implementation of onStop() from class super
    closes the live stream
     */
    override fun onStop() {
        super.onStop()
        unregisterSse()
        stopTimer()
    }

    /*
        Override implementation of onDestroyView() from class super
        closes the live connection if available
         */
    override fun onDestroyView() {
        super.onDestroyView()

        // Canceling matters because the callbacks call requireView; onFailure ignores canceled
        // calls.
        matchesCall?.cancel()
        stopTimer()
        unregisterSse()
    }

    /*
       Override implementation of onPause() from class super
       pauses the operations of the view if the user minimizes the app
       dismissProgresses() and unregisterSse() will be called here
        */
    override fun onPause() {
        super.onPause()
        // Clears the progresses and the refresh spinner so no loader is left when the screen comes
        // back.
        dismissProgresses(fetchLiveMatchesMerger)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.apply {
            isRefreshing = false
            destroyDrawingCache()
            clearAnimation()
        }

        unregisterSse()
    }

    override fun onSaveClick() {
        delayedInitTasks()
    }

    override fun onBottomSheetCancel() {
        delayedInitTasks()
    }

    fun delayedInitTasks() {
        // The 5000 ms wait runs after a tag change; the view check drops the refresh if the view
        // was destroyed meanwhile.
        mHandler.postDelayed({ if (view != null) initTasks() }, 5000)
    }

    /*
    Fetches the matches of the selected day (today if none) and the registered push tags
     */
    private fun initTasks() {
        // With no day chosen yet, today is used, in the same yyyy-MM-dd form the picker produces.
        if (selectedDate.isNullOrEmpty()) {
            val cal2 = Calendar.getInstance()
            selectedDate = TimeUtils.dateToString(cal2, "yyyy-MM-dd")
        }
        fetchLiveMatches(selectedDate)
        fetchRegisteredPushTagsOnRemoteSource()
    }

    private fun fetchRegisteredPushTagsOnRemoteSource() {
        activity?.let {
            mPushViewModel!!.getRegisteredMatches(it)
        }

    }

    /*
    webservice will be called in this method to fetch all the matches on the given day
    showProgresses(), initViews(), registerSse() or fetchRegisteredPushTagsOnRemoteSource() will be called here
     */
    private fun fetchLiveMatches(selectedDate: String?) {
        // Also keeps this day's last answer on screen until a new one comes; currentTournaments is
        // cleared so nothing draws from old data until then.
        if (selectedDate == null) return

        showProgresses(fetchLiveMatchesMerger)
        currentTournaments = null
        val fixtureService: FixtureService =
            ServiceGenerator.createService(FixtureService::class.java)
        val call: Call<List<DailyMatchTournament>> = fixtureService.getDailyMatches(selectedDate)
        matchesCall = call

        call.enqueue(object : Callback<List<DailyMatchTournament>> {
            override fun onResponse(
                call: Call<List<DailyMatchTournament>>,
                response: Response<List<DailyMatchTournament>>,
            ) {
                // Only the latest request's answer is shown: an earlier one (another day, or the
                // same day before the stream's updates) would replace it, and the latest one
                // dismisses the progress.
                if (call !== matchesCall) return
                dismissProgresses(fetchLiveMatchesMerger)
                // A successful but empty or missing body is handled like a failure: initViews
                // shows the empty state.
                if (response.isSuccessful && !response.body().isNullOrEmpty()) {
                    allTournaments = response.body()!!
                    dailyLiveMatches = DailyLiveMatches(allTournaments!!, selectedDate)
                    currentTournaments = ArrayList(allTournaments!!)

                    val registeredMatchTags = this@LiveScoreFragment.registeredMatchTags
                    // Without tags the notification filter cannot work, so drawing waits for the
                    // PushViewModel observer, which redraws and calls registerSse.
                    if (registeredMatchTags.isNullOrEmpty()) {
                        fetchRegisteredPushTagsOnRemoteSource()
                    } else {
                        initViews()
                        registerSse()
                    }
                } else {
                    initViews()
                }
            }

            // On failure the views are redrawn with currentTournaments still null, which shows the
            // empty state.
            override fun onFailure(call: Call<List<DailyMatchTournament>>, t: Throwable) {
                // Answers to canceled or out-of-date calls leave the progress and the views alone.
                if (call.isCanceled || call !== matchesCall) return
                dismissProgresses(fetchLiveMatchesMerger)
                initViews()
            }
        })
    }

    /*
    Applies the live and notification filters to the current tournaments
     */
    private fun filterMatchesIfNeeded() {

        // Filtering happens in place: retainAll removes matches from each tournament's matches
        // list.
        if (currentTournaments.isNullOrEmpty()) return
        val supportTextId: Int
        // Both filters can be on at once; then only live matches with a registered tag remain,
        // because the second filter runs on what the first one left.
        if (isLiveFiltered) {
            supportTextId = R.color.team_theme_main_color
            currentTournaments?.let {
                filterMatchesBy(it) { match -> match.isLive }
            }
        } else {
            supportTextId = R.color.general_grey
        }
        requireView().findViewById<TextView>(R.id.filter_live)?.context?.let { context ->
            requireView().findViewById<TextView>(R.id.filter_live)
                ?.setTextColor(ContextCompat.getColor(context, supportTextId))
        }

        if (isFilteredNotification) {
            currentTournaments?.let {
                filterMatchesBy(it) { match -> PushNotificationManager.checkIfTagRegistered(match.matchId) }
            }
        }
    }

    /**
     * Tournament name to its matches, in server order thanks to LinkedHashMap; a later tournament
     * with the same name replaces the earlier one.
     */
    private var data: LinkedHashMap<String, ArrayList<DailyMatch>>? = null

    /*
    Keeps only the matches of each tournament that satisfy the given predicate
     */
    private fun filterMatchesBy(
        currentTournaments: List<DailyMatchTournament>,
        filterClosure: (DailyMatch) -> Boolean
    ) {
        currentTournaments.forEach { dailyMatchTournament ->
            val dailyMatches = dailyMatchTournament.matches
            // Mutates the list held by the tournament itself, so every holder of that tournament
            // object sees the shorter list.
            dailyMatches.retainAll { filterClosure(it) }
        }
    }

    /*
    The method initailize the data in views and update at live time
     */
    fun initViews() {
        filterMatchesIfNeeded()

        // Rebuilt on each call; tournaments that have no matches left after filtering are not
        // added.
        data = LinkedHashMap()
        currentTournaments?.forEach {
            val listOfMatches = it.matches
            if (listOfMatches!!.size > 0) {
                data!![it.tournamentName] = ArrayList(listOfMatches)
            }
        }
        // An empty result clears the list, shows the empty layout, and shows an alert whose button
        // runs switchListener.
        if (data!!.size == 0) {
            val title = GollerCepteBaseApp.getInstance().globals.appName
            val noData = getString(R.string.static_no_match_found)
            val btnLabel = "Tamam"

            requireContext().showAlert(title, noData, btnLabel, null, null, switchListener, null, null, false)

            adapter.updateData(data!!)
            requireView().findViewById<ViewGroup>(R.id.clEmptyData)?.visibility = View.VISIBLE
            requireView().findViewById<ViewGroup>(R.id.swipe_container)?.visibility = View.GONE
            return
        } else if (isLiveFiltered) {
            context?.let {
                SspManager.getInstance()
                    .requestInterstitial("ad.interstitialRSS", Size(320, 480), it) { ssp ->
                        if (ssp == null) {

                            CoroutineScope(Dispatchers.Main).launch {
                                AdvertisementManager.getInstance().showInterstitialAd("ad.interstitialRSS", activity, null)
                            }
                        }
                    }
            }
        }
        requireView().findViewById<ViewGroup>(R.id.swipe_container)?.visibility = View.VISIBLE
        requireView().findViewById<ViewGroup>(R.id.clEmptyData)?.visibility =  View.GONE

        if (data != null && data!!.isNotEmpty()) adapter.updateData(data!!)
    }

    /*
    Creates the matches adapter with its click listener
     */
    private fun initAdapter(): MatchesAdapter {
        // The string passed first is the ad key for the banners inside the list.
        return MatchesAdapter("ad.bannerLiveScore", object : MatchesAdapter.MatchesAdapterClickListener {

            override fun onMatchClicked(dailyMatch: DailyMatch) {
                if (checkLastClickTime(500)) return
                MatchDetailActivity.startNewIntent(requireContext(), dailyMatch,  "Fikstür Puan/Fikstür")
            }

            // A registered match has its tag removed and the list is refetched after the 5 s
            // delay; otherwise the register sheet opens and its save or cancel does the refetch.
            override fun onNotificationClicked(match: DailyMatch) {
                if (PushNotificationManager.checkIfTagRegistered(match.matchId)) {
                    PushNotificationManager.removeTag(
                        requireView().findViewById<RecyclerView>(R.id.rv_matches).context,
                        match.matchId
                    )
                    delayedInitTasks()
                    onNotificationCancel()
                } else {
                    NotificationRegisterFragment
                        .getInstance(match)
                        .show(childFragmentManager, "no")
                }
            }
        })
    }

    /**
     * The switch toggled last; switchListener turns it off when a filter leaves nothing to show.
     */
    private var recentlySelectedSwitch: SwitchCompat? = null
    /**
     * Turning the switch off fires its change listener, which fetches the day again. Afterwards
     * the field points to any switch still on, so a second empty result turns that one off too.
     */
    private val switchListener: DialogInterface.OnClickListener by lazy {
        DialogInterface.OnClickListener { _, _ ->
            if (recentlySelectedSwitch != null) {
                recentlySelectedSwitch!!.isChecked = false
                if (requireView().findViewById<SwitchCompat>(R.id.switch_live)?.isChecked == true) {
                    recentlySelectedSwitch = requireView().findViewById(R.id.switch_live)
                }
                if (requireView().findViewById<SwitchCompat?>(R.id.switch_notification)?.isChecked == true) {
                    recentlySelectedSwitch = requireView().findViewById(R.id.switch_notification)
                }
            }
        }
    }

    /**
     * Adds one to the minute of every live match and reposts itself while any match is live, so it
     * keeps running every 30 s between stream messages.
     */
    private val updateRemainingTimeRunnable = Runnable {
        // Only the minutes change here; status and scores come from the stream messages.
        val liveMatches = currentTournaments?.flatMap { it.matches.filter { match -> match.isLive } }
        liveMatches?.forEach { match ->
            match.minutes += 1
        }
        adapter.notifyDataSetChanged()
        dismissProgress()
        // Reposts while matches are live or the list is still null (null != true), and stops once
        // none are live; a fetch in flight therefore does not stop the timer.
        if (liveMatches?.isEmpty() != true) startUpdateTimer() else stopTimer()

    }

    /*
    This method is responsible for start the timer
     */
    private fun startUpdateTimer() {
        mHandler?.postDelayed(updateRemainingTimeRunnable, 30000)
    }

    /*
    This method is responsible for stop the timer
     */
    private fun stopTimer() {
        // Clears the flag so the next registerSse call queues the runnable again.
        if (mHandler != null) {
            isTimerStarted = false
            mHandler.removeCallbacks(updateRemainingTimeRunnable)
        }
    }

    /*
    This method is responsible for reset the calender view or the datepicker UI
     */
    private fun resetPicker() {
        try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")

            if (mMonth < 12) {
                mMonth++
            }

            Validate.isNullOrEmpty(null as String?)
            // Worked number: the picker is reset to start 13 days before the picked day, so that
            // day sits at index 13 of the 27 days; the parse error for a bad date is caught below.
            val date = dateFormat.parse(selectedDate!!)
            val dateTime = DateTime(date).minusDays(PICKER_OFFSET.toInt())

            requireView().findViewById<HorizontalPicker>(R.id.datePicker)
                ?.resetToCurrentDate(PICKER_DAYS, dateTime.millis, true)

            // The 500 ms wait lets the reset picker lay out before its middle item, at index 13,
            // is selected.
            mHandler.postDelayed({
                requireView().findViewById<HorizontalPicker>(R.id.datePicker)
                    ?.selectItem(true, PICKER_OFFSET)
            }, 500)

        } catch (e: Exception) {
            Logger.d(e.toString(), TAG)
        }
    }

    /*
    This method is responsible for handle the SSE streames
     */
    private fun registerSse() {
        // A stream and a timer are kept only for today's data with at least one live match; in any
        // other case both are closed.
        if (dailyLiveMatches == null) {
            unregisterSse()
            stopTimer()
            return
        }
        if (!dailyLiveMatches!!.isToday) {
            unregisterSse()
            stopTimer()
            return
        }
        if (!dailyLiveMatches!!.hasLiveMatch) {
            unregisterSse()
            stopTimer()
            return
        }
        // The timer starts even when a stream is already open, so it also restarts after
        // stopTimer.
        if (!isTimerStarted) {
            startUpdateTimer()
            isTimerStarted = true
        }

        if (isSseRegistered) {
            return
        }
        isSseRegistered = true


        // The stream address carries the picked day in yyyy-MM-dd form.
        sse = SseConnectionController.connectSse(
            Constants.STREAM_BASE_URL + "fixture-stream/matches-by-date/" + selectedDate,
            object : ServerSentEvent.Listener {
                override fun onOpen(sse: ServerSentEvent, response: okhttp3.Response) {
                    Timber.d("onOpen: ")
                    // A successful open resets the retry error count.
                    sseCount = 0
                }

                override fun onMessage(
                    sse: ServerSentEvent?,
                    id: String?,
                    event: String?,
                    message: String?
                ) {
                    // The message changes views, so parsing and redrawing are done on the UI
                    // thread; nothing runs once the fragment has no activity.
                    activity?.runOnUiThread {
                        try {
                            val match = gson.fromJson(message, DailyMatch::class.java)
                            // Messages whose id parses to 0 are dropped; an id that is not a
                            // number throws and falls into the catch below.
                            if (match.matchId!!.toInt() == 0) return@runOnUiThread
                            Timber.d("LiveScore Stream onMessage: $message")

                            // The list is redrawn only when the match was found in the loaded day.
                            if (findAndReplaceMatch(match)) {
                                initViews()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }

                override fun onComment(sse: ServerSentEvent, comment: String) {
                    Timber.d("onComment: ")
                }

                override fun onRetryTime(sse: ServerSentEvent, milliseconds: Long): Boolean {
                    Timber.d("onRetryTime: ")
                    return false
                }

                override fun onRetryError(
                    sse: ServerSentEvent,
                    throwable: Throwable,
                    response: okhttp3.Response?
                ): Boolean {
                    Timber.d("onRetryError: ")
                    // Worked number: errors 1 to 5 each set the flag, and the log shows 4, 3, 2,
                    // 1, 0 tries left; from the sixth error in a row the flag stays unset.
                    if (sseCount <= 4) {
                        ++sseCount
                        Timber.d("onRetryError: ${4 + 1 - sseCount} kez daha dene")
                        isOnRetryError = true
                    }
                    return false
                }

                override fun onPreRetry(
                    sse: ServerSentEvent,
                    originalRequest: Request
                ): Request? {
                    Timber.d("onPreRetry: ")
                    return null
                }

                override fun onClosed(sse: ServerSentEvent) {
                    Timber.d("onClosed: ")
                    // After a flagged error, the close refetches the day, and its registerSse can
                    // open a new stream.
                    if (isOnRetryError) {
                        activity?.runOnUiThread { if (view != null) initTasks() }
                        isOnRetryError = false
                    }
                    // Cleared here and not in unregisterSse, so a new stream is possible only
                    // after the old one has reported its close.
                    isSseRegistered = false
                }
            })
    }

    /*
    The SSE will be closed in this method
     */
    private fun unregisterSse() {
        // Only closes the stream; isSseRegistered is reset when onClosed comes.
        sse?.close()
    }

    /*
    dismisses the operation progress in the app view
     */
    private fun dismissProgresses(taskId: String?) {
        if (requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_container)?.isRefreshing == true) {
            requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_container)?.isRefreshing =
                false
        }
        // Removes every progress under the id, since toggling switches can queue several fetches,
        // each adding one.
        while (!APITaskManager.getInstance().isTasksEmpty(taskId)) APITaskManager.getInstance()
            .removeProgress(taskId)
    }

    /*
    shows the operation progress in the app view
     */
    private fun showProgresses(taskId: String?) {
        // While the pull-to-refresh spinner shows, no second progress is added.
        if (requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_container) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing) return

        APITaskManager.getInstance().addProgress(activity, taskId)
    }

    /*
    finds the match and replaces its status and scores with the changed values
     */
    private fun findAndReplaceMatch(match: DailyMatch): Boolean {
        if (dailyLiveMatches == null) return false

        if (dailyLiveMatches!!.allTournaments.isNullOrEmpty()) {
            return false
        }
        // Ids are trimmed before comparing; only status and scores are copied, and the search
        // stops at the first tournament holding the match.
        dailyLiveMatches!!.allTournaments?.forEach { dailyMatchTournament ->
            dailyMatchTournament.matches.firstOrNull { dailyMatch ->
                dailyMatch.matchId!!.trim() == match.matchId!!.trim()
            }.let { oldMatch ->
                if (oldMatch != null) {
                    oldMatch.status = match.status
                    oldMatch.scores = match.scores
                    return true
                }
            }
        }
        return false
    }

    /*
    Shows a date picker dialog and resets the horizontal picker to the chosen date
     */
    private fun showDateDialog() {
        val dateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                mYear = year
                // DatePickerDialog months are 0-based: the third month comes as 2 and is stored as
                // 3, then written with a leading zero as 03.
                mMonth = (monthOfYear + 1)
                mDay = dayOfMonth
                selectedDate =
                    "$mYear-${if (mMonth < 10) "0$mMonth" else mMonth}-${if (mDay < 10) "0$mDay" else mDay}"
                resetPicker()
            }

        val configuration: Configuration = requireActivity().resources.configuration
        configuration.setLocale(Locale("tr", "TR"))
        requireActivity().createConfigurationContext(configuration)

        Locale.setDefault(Locale("tr", "TR"))
        // The default locale is set to tr-TR before the dialog is built.
        val datePicker = DatePickerDialog(requireActivity(), dateSetListener, mYear, mMonth - 1, mDay)
        datePicker.datePicker.minDate = minimumDateLimit.time
        datePicker.datePicker.maxDate = maximumDateLimit.time
        datePicker.show()
    }

    /*
    Configures the horizontal date picker
     */
    private fun initPicker() {

        val datePicker = requireView().findViewById<HorizontalPicker?>(R.id.datePicker)
        val defaultDayColor = datePicker?.context?.let { context ->
            ContextCompat.getColor(
                context,
                R.color.general_grey
            )
        }

        requireView().findViewById<HorizontalPicker?>(R.id.datePicker)?.let {
            // 27 days with the picked day at offset 13, matching resetPicker.
            it.setDays(PICKER_DAYS)
            it.setOffset(PICKER_OFFSET)
            it.setDateSelectedColor(Color.BLACK)
            it.setDateSelectedTextColor(Color.WHITE)
            it.setMonthAndYearTextColor(Color.DKGRAY)
            it.setTodayButtonTextColor(Color.GREEN)
            it.setUnselectedDayTextColor(defaultDayColor!!)
            it.setDayOfWeekTextColor(Color.DKGRAY)
            it.showTodayButton(false)
            it.setTodayDateBackgroundColor(Color.TRANSPARENT)
            it.setListener(this)
            it.setTodayDateTextColor(
                ContextCompat.getColor(
                    requireView().findViewById<HorizontalPicker?>(R.id.datePicker).context,
                    R.color.team_theme_main_color
                )
            )
        }
        requireView().findViewById<HorizontalPicker?>(R.id.datePicker)?.let {
            it.init()
            it.setBackgroundColor(Color.WHITE)
            // Sets a day 13 - 9 = 4 days ahead and then today, so today is the date set last.
            it.setDate(
                DateTime()
                    .plusDays(PICKER_OFFSET - 9)
            )
            it.setDate(DateTime.now())
        }
    }
}
