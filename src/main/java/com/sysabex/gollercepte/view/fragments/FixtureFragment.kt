/*
 * Shows a league's fixture as a pager with one page per round, kept in step with a horizontal week
 * picker and a dialog week chooser. When the fragment becomes visible it either reuses the league
 * stored on MainActivity or loads the tournament list, takes the first stage of the first season
 * of the first tournament, and then loads that stage's rounds. The rounds response fills
 * currentFixture, weekList and maxRound, which the inner adapter reads to build pages and to mark
 * past rounds. A league chosen in LeagueListActivity comes back through request code 12 and is
 * also stored on MainActivity, so later visits restore it. Progress indicators are tracked by tag
 * in APITaskManager, and the "mainProgressMerger" tag is drained on every end path of a load.
 */
package com.sysabex.gollercepte.view.fragments

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.fragment.FixturePagerFragment
import com.weltato.sysabexGollerCepte.fragment.helper.FragmentVisibilityListener
import com.weltato.sysabexGollerCepte.horizontalpicker.DatePickerListener
import com.weltato.sysabexGollerCepte.horizontalpicker.Week
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import com.weltato.sysabexGollerCepte.network.services.fixture.roundsresponse.Round
import com.weltato.sysabexGollerCepte.network.services.fixture.roundsresponse.RoundResponse
import com.weltato.sysabexGollerCepte.network.services.fixture.tournamentsreponse.Tournament
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.view.activities.LeagueListActivity
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.SspManager

import java.util.ArrayList
import java.util.StringTokenizer

import kotlinx.android.synthetic.main.nd_fixture.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.joda.time.DateTime

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FixtureFragment : BaseFragment(), DatePickerListener, FragmentVisibilityListener {
    /**
     * Created in onActivityCreated but only attached to f_pager in setFixture, once a current
     * round is known.
     */
    private var pagerAdapter: FixturePagerAdapter? = null
    /**
     * Tournament list from the last successful fetchLeagues; it is handed to LeagueListActivity
     * and read by setLigButton.
     */
    private var tournament: Array<Tournament>? = null
    /**
     * One-based round number of the shown page: onPageSelected sets it to position + 1, and
     * fetchRounds sets it to the current round's roundId.
     */
    var currentWeek = 0
    /**
     * Number of loaded rounds: it is the pager's item count and the dialog's maximum, and while it
     * is 0 the week dialog does not open.
     */
    private var maxRound = 0
    /**
     * Int.MIN_VALUE means no week has come from the picker yet, so the dialog falls back to
     * currentWeek.
     */
    private var selectedRound = Int.MIN_VALUE
    private var stageHashKey: String? = null
    /**
     * Set once the first league fetch is started from onFragmentVisible, so later visits reuse the
     * loaded list.
     */
    private var firstTimeLoadCompleted: Boolean = false
    private val fixtureService =
        ServiceGenerator.createService(FixtureService::class.java)
    /**
     * Round the server reports as current; its roundId positions the pager and decides which pages
     * count as past.
     */
    private var currentFixture: Round? = null
    /**
     * Rounds indexed by pager position, so position 0 holds the first entry of the response's
     * roundList.
     */
    private var weekList: Array<Round>? = null
    /**
     * True until the first onPageScrolled pushes currentWeek into the picker.
     */
    private var isFirstPickerSet = true
    /**
     * Becomes true on the first onWeekSelected; until then page changes are not pushed back into
     * the picker.
     */
    private var isPikerInitialized = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The league button stays hidden until setLeagueName or initViews("first") makes it
        // visible.
        spinner_sort?.visibility = View.INVISIBLE
        picker_calendar.setColorFilter(
            ContextCompat.getColor(picker_calendar.context, com.sysabex.resourcemodule.R.color.team_theme_main_color),
            PorterDuff.Mode.SRC_ATOP
        )
        picker_pointer?.setColorFilter(
            ContextCompat.getColor(picker_pointer.context, com.sysabex.resourcemodule.R.color.team_theme_main_color),
            PorterDuff.Mode.SRC_ATOP
        )
        initPicker(view)
        // Request code 12 must match the check in onActivityResult, which reads the chosen league
        // from the result.
        spinner_sort?.setOnClickListener {
            startActivityForResult(
                LeagueListActivity.createIntent(it.context, true, tournament?.asList()),
                12
            )
        }

        // The interstitial is requested through SspManager first; only when its callback gives a
        // null ad is the AdvertisementManager interstitial shown, launched on the main dispatcher
        // so it runs on the UI thread.
        context?.let {
            SspManager.getInstance().requestInterstitial(
                "ad.interstitialTab3",
                Size(320, 480),
                it,
                { ad ->
                    if (ad == null) {
                        CoroutineScope(Dispatchers.Main).launch {
                            AdvertisementManager.getInstance()
                                .showInterstitialAd(
                                    "ad.interstitialTab3",
                                    activity,
                                    lifecycle
                                )
                        }
                    }
                })
        }

        // The sticky banner follows the same pattern: SspManager first, with AdvertisementManager
        // used only when no ad comes back.
        SspManager.getInstance().requestStickyBanner(
            "ad.bannerFixtureSticky",
            Size(320, 100),
            flBannerContainerFixture
        ) { ad ->
            if (ad == null) {
                CoroutineScope(Dispatchers.Main).launch {
                    AdvertisementManager.getInstance().showSingleBannerAd(
                        "ad.bannerFixtureSticky",
                        activity,
                        flBannerContainerFixture
                    ) {
                        // Once the fallback banner is shown, its measured height is passed to a
                        // TtsActivity host so the mini player can be offset by it, but only while
                        // this fragment is visible.
                        if (this@FixtureFragment.isVisible && activity is TtsActivity) {
                            (activity as TtsActivity).updateMiniPlayerOffset(flBannerContainerFixture.measuredHeight)
                        }
                    }
                }
            }
        }
    }

    private fun initPicker(view: View) {
        val picker = datePicker
        if (picker != null) {
            picker.setDays(13)
            picker.setOffset(3)
            picker.setDateSelectedColor(Color.BLACK)
            picker.setDateSelectedTextColor(Color.WHITE)
            picker.setMonthAndYearTextColor(Color.DKGRAY)
            picker.setTodayButtonTextColor(Color.GREEN)
            picker.setTodayDateTextColor(
                ContextCompat.getColor(
                    picker.context,
                    com.sysabex.resourcemodule.R.color.team_theme_main_color
                )
            )
            picker.setTodayDateBackgroundColor(Color.GRAY)
            picker.setUnselectedDayTextColor(
                ContextCompat.getColor(
                    picker.context,
                    com.sysabex.resourcemodule.R.color.general_grey
                )
            )
            picker.setDayOfWeekTextColor(Color.DKGRAY)
            picker.showTodayButton(false)
            // This later call replaces the gray set above, so the today background ends up as
            // color int 0, which is fully transparent in ARGB.
            val drawable = 0
            picker.setTodayDateBackgroundColor(drawable)
            picker.setListener(this)
            // The range starts as a placeholder; fetchRounds calls resetPicker with the real round
            // count and the current round.
            picker.init(1, 50, 1)
            // Posted so the white background is applied after the work already queued for the
            // picker view.
            picker.post {
                val linearLayout = datePicker
                linearLayout?.setBackgroundColor(Color.WHITE)
            }
        }
    }

    private fun resetPicker(endWeek: Int, currentWeek: Int) {
        datePicker?.reset(1, endWeek, currentWeek, true)
    }

    /**
     * The week value is turned into a string and cut at the first "." so that, for example, "7" or
     * "7.0" both give round 7. The pager then moves to page 6, since pages are zero-based.
     */
    override fun onWeekSelected(weekSelected: Week) {
        isPikerInitialized = true
        val stringTokenizer = StringTokenizer("" + weekSelected.week + "", ".")
        val firstValue = stringTokenizer.nextToken().toInt()
        selectedRound = firstValue
        f_pager.currentItem = selectedRound - 1
    }

    override fun onDateSelected(dateSelected: DateTime) {
        val d = dateSelected
        // The month name is upper-cased with the default locale.
        tv_picker_month.text = d.monthOfYear().asText.toUpperCase()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        pagerAdapter = FixturePagerAdapter(requireActivity())
        f_pager.apply {
            // The first scroll event pushes currentWeek into the picker once with the first-set
            // flag. After that, page changes are pushed only after the user has used the picker,
            // so the picker is not driven before it has reported a week.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    if (isFirstPickerSet) {
                        setPicker(currentWeek, true)
                        isFirstPickerSet = false
                    }
                }

                override fun onPageSelected(position: Int) {
                    // Page positions are zero-based and rounds one-based, so page 4 is round 5.
                    currentWeek = position + 1
                    if (!isFirstPickerSet && isPikerInitialized) setPicker(currentWeek, false)
                }
            })
        }
        picker_calendar?.setOnClickListener {
            showWeekPicker()
        }
    }

    private fun showWeekPicker() {
        // No rounds are loaded yet, so there is nothing to choose from.
        if (maxRound <= 0) return
        val d = Dialog(requireContext())
        d.setTitle("NumberPicker")
        d.setContentView(R.layout.fixture_week_picker)

        val button = d.findViewById<Button>(R.id.pick_week)
        val buttonCancel = d.findViewById<Button>(R.id.cancel_week)
        val np = d.findViewById<NumberPicker>(R.id.number_picker)
        np.minValue = 1
        setNumberPickerTextColor(
            np,
            ContextCompat.getColor(np.context, com.sysabex.resourcemodule.R.color.team_theme_main_color)
        )
        // One label per value 1..maxRound, so value v shows the label at index v - 1.
        np.displayedValues = getDisplayValueArray(maxRound)
        np.maxValue = maxRound

        // Preselects the week last picked, else the shown round; with neither, the wheel stays at
        // 1.
        if (selectedRound > 0)
            np.value = selectedRound
        else if (currentWeek > 0)
            np.value = currentWeek
        button.setOnClickListener {
            // Only the horizontal picker is moved here; the dialog does not change the pager
            // itself.
            setPicker(np.value, false)
            d.dismiss()
        }
        buttonCancel.setOnClickListener {
            d.dismiss()
        }
        d.show()
    }

    private fun getDisplayValueArray(maxValue: Int): Array<String> {
        // For maxValue 3 the result is "1. Hafta", "2. Hafta", "3. Hafta".
        val array = Array<String>(maxValue) { "" }
        for (i in 1..maxValue)
            array[i - 1] = "$i. Hafta"
        return array
    }

    // The selector wheel paint is private in NumberPicker, so it is reached by reflection
    private fun setNumberPickerTextColor(numberPicker: NumberPicker, color: Int) {
        val count = numberPicker.childCount
        for (i in 0 until count) {
            val child = numberPicker.getChildAt(i)
            // Only an EditText child triggers the change; the method returns after the first
            // success, and on an exception it logs the error and goes on to the remaining
            // children.
            if (child is EditText) try {
                val selectorWheelPaintField = numberPicker.javaClass
                    .getDeclaredField("mSelectorWheelPaint")
                selectorWheelPaintField.isAccessible = true
                (selectorWheelPaintField.get(numberPicker) as Paint).color = color
                child.setTextColor(color)
                numberPicker.invalidate()
                return
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setPicker(week: Int, isFirstPickerSet: Boolean) {
        datePicker?.setWeek(week, isFirstPickerSet)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The "season" extra is the stage hash key that fetchRounds uses. The league is also
        // stored on MainActivity so onFragmentVisible can restore it.
        if (requestCode == 12 && data != null && data.extras != null) {
            stageHashKey = data.extras!!.getString("season")
            val leagueName = data.extras!!.getString("leagueName")
            val shortName = data.extras!!.getString("shortName")
            setLeagueName(leagueName)
            fetchRounds(stageHashKey)
            (activity as? MainActivity)?.let {
                it.currentLeagueStageHashKey = stageHashKey
                it.currentLeagueTitle = leagueName
                it.currentLeagueShortName = shortName
            }
        }
    }

    /**
     * Needs weekList to be loaded; the adapter asks only for positions below maxRound, which
     * equals weekList's size.
     */
    private fun getWeekData(week: Int): String {
        return weekList!![week].roundHashKey
    }

    /**
     * With no current round the pager is never attached and only the main progress is cleared.
     */
    private fun setFixture() {
        if (currentFixture != null) {
            try {
                f_pager.apply {
                    adapter = pagerAdapter
                    // Opens on the current round, for example roundId 5 gives page 4.
                    currentItem = currentFixture!!.roundId - 1
                    pagerAdapter?.refreshData()
                }
            } catch (e: Exception) {
                pagerAdapter!!.notifyDataSetChanged()
                dismissProgresses("mainProgressMerger")
                dismissProgress()
            }
        } else dismissProgresses("mainProgressMerger")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.nd_fixture, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Clears stacked main progress entries so none outlive the fragment's visible phase.
        dismissProgresses("mainProgressMerger")
    }

    private fun setShowProgresses(tag: String) {
        // Posted to the handler, so the activity is checked again when the task runs, not when it
        // was posted.
        handler.post {
            if (activity != null && !requireActivity().isFinishing()) {
                APITaskManager.getInstance().addProgress(activity, tag)
            }
        }
    }

    private fun dismissProgresses(tag: String) {
        // Removes one entry per call until the tag is empty, because several adds may have stacked
        // under the same tag.
        while (!APITaskManager.getInstance().isTasksEmpty(tag)) {
            APITaskManager.getInstance().removeProgress(tag)
        }
    }

    /**
     * "first" shows the league button and picks the default league; any other value attaches the
     * pager if the adapter already exists, which is after onActivityCreated.
     */
    fun initViews(param: String) {
        if ((param == "first")) {
            if (spinner_sort != null) {
                spinner_sort?.setVisibility(View.VISIBLE)
                setLigButton()
            }
        } else if (pagerAdapter != null) {
            setFixture()
        }
    }

    private fun setLeagueName(leagueName: String?) {
        spinner_sort?.apply {
            text = leagueName
            visibility = View.VISIBLE
        }
    }

    override fun onFailCreate(isReloadAllowed: Boolean) {
        // On a reload, league loading starts again and any stacked main progress is cleared.
        if (isReloadAllowed) {
            fetchLeagues()
            dismissProgresses("mainProgressMerger")
        }
    }

    override fun onFragmentVisible() {
        (activity as? MainActivity)?.let {
            // A league stored on MainActivity wins: its rounds are loaded and the tournament list
            // is refreshed without replacing the stored stage.
            if (!it.currentLeagueStageHashKey.isNullOrEmpty() && !it.currentLeagueTitle.isNullOrEmpty()) {
                stageHashKey = it.currentLeagueStageHashKey
                setLeagueName(it.currentLeagueTitle)
                fetchRounds(stageHashKey)
                fetchLeagues(false)
                return
            }
        }
        // The default league is only reapplied from memory when an earlier load finished with a
        // non-empty list; otherwise a full load starts under the main progress tag.
        if (firstTimeLoadCompleted && !Validate.isNullOrEmpty(tournament)) {
            initViews("first")
        } else {
            setShowProgresses("mainProgressMerger")
            fetchLeagues()
            firstTimeLoadCompleted = true
        }
    }

    /**
     * With setSpinner false the tournament list is refreshed but stageHashKey and the shown league
     * are left as they are.
     */
    private fun fetchLeagues(setSpinner: Boolean = true) {
        APITaskManager.getInstance()
            .addProgress(activity, fetchingLeaguesMerger)
        val hony: Call<ArrayList<Tournament>> = fixtureService.allTournaments
        hony.enqueue(object : Callback<ArrayList<Tournament>> {
            override fun onResponse(
                call: Call<ArrayList<Tournament>>,
                response: Response<ArrayList<Tournament>>
            ) {
                APITaskManager.getInstance()
                    .removeProgress(fetchingLeaguesMerger)
                if (response.body() != null) {

                    tournament = response.body()!!.toTypedArray()
                    // The pager is re-enabled only if the view still exists when the response
                    // arrives.
                    if (view?.findViewById<ViewPager2>(com.weltato.sysabexGollerCepte.R.id.f_pager) != null) {
                        requireView().findViewById<ViewGroup>(com.weltato.sysabexGollerCepte.R.id.f_pager).setEnabled(true)
                    }
                    if (setSpinner) {
                        // First stage of the first season of the first tournament, or null if any
                        // of those levels is missing or empty. initViews("first") then runs
                        // setLigButton, which loads that stage's rounds.
                        stageHashKey =
                            tournament?.firstOrNull()?.getSeasons()?.firstOrNull()?.getStages()?.firstOrNull()?.getStageHashKey()
                        initViews("first")
                    }
                } else {
                    // A null body ends the load by clearing the main progress.
                    dismissProgresses("mainProgressMerger")
                }
            }

            override fun onFailure(call: Call<ArrayList<Tournament>>, throwable: Throwable) {
                APITaskManager.getInstance()
                    .removeProgress(fetchingLeaguesMerger)

                dismissProgresses("mainProgressMerger")
            }
        })
    }

    private fun setLigButton() {
        // Returns without clearing the main progress when no tournaments are loaded.
        if (Validate.isNullOrEmpty(tournament)) return
        if (tournament!![0].getSeasons() != null &&
            tournament!![0].getSeasons()!!.isNotEmpty() &&
            tournament!![0].getSeasons()!![0].getStages() != null &&
            tournament!![0].getSeasons()!![0].getStages()!!.isNotEmpty() &&
            tournament!![0].getSeasons()!![0].getStages()!![0].getName() != null
        ) {
            val shortName = tournament!![0].shortName
            val currentLeagueSeasonName = tournament!![0].getSeasons()!![0].getStages()!![0].getName()
            val seasonName = tournament!![0].getSeasons()!![0].getName()
            // With shortName "Lig", season "Sezon 1" and stage "Grup A" the title is "Lig Sezon 1
            // - Grup A". A season name with "/", or none, is left out, giving "Lig Grup A".
            val title =
                shortName + " " + if (seasonName?.contains("/") == false) seasonName + " - " + currentLeagueSeasonName else currentLeagueSeasonName

            setLeagueName(title)
            // The default stage becomes the one whose rounds are loaded and stored on
            // MainActivity.
            stageHashKey = tournament!![0].getSeasons()!![0].getStages()!![0].getStageHashKey()

            fetchRounds(stageHashKey)
            if (activity != null && activity is MainActivity) {
                (activity as MainActivity?)?.let {
                    it.currentLeagueStageHashKey = stageHashKey
                    it.currentLeagueTitle = title
                    it.currentLeagueShortName = shortName
                }
            }
        }

        // Runs whether or not a stage was found.
        dismissProgresses("mainProgressMerger")
    }

    private fun fetchRounds(stageHashKey: String?) {
        APITaskManager.getInstance()
            .addProgress(activity, fetchingRoundsMerger)
        val hony: Call<RoundResponse> = fixtureService.getAllRounds(stageHashKey)
        hony.enqueue(object : Callback<RoundResponse> {
            override fun onResponse(
                call: Call<RoundResponse>,
                response: Response<RoundResponse>
            ) {
                APITaskManager.getInstance()
                    .removeProgress(fetchingRoundsMerger)

                // An empty round list is treated like a failure and only clears the main progress.
                if (response.isSuccessful && response.body() != null && !response.body()!!.roundList.isEmpty()) {

                    currentFixture = response.body()!!.currentRound
                    weekList = response.body()!!.roundList.toTypedArray()

                    // The pager's item count, the dialog's maximum and the picker's end all come
                    // from this size.
                    maxRound = weekList?.size!!
                    currentFixture?.let {
                        currentWeek = it.roundId
                        // The current round's stage hash key replaces the one the request was made
                        // with.
                        this@FixtureFragment.stageHashKey = it.stageHashKey

                        // Resets the picker to weeks 1..maxRound with the current round selected;
                        // with no current round the picker keeps its placeholder range.
                        resetPicker(maxRound, it.roundId)
                    }
                    // Any value other than "first" goes to setFixture, which attaches the pager.
                    initViews("league")
                } else {
                    dismissProgresses("mainProgressMerger")
                }
            }

            override fun onFailure(call: Call<RoundResponse>, t: Throwable) {
                APITaskManager.getInstance()
                    .removeProgress(fetchingRoundsMerger)

                dismissProgresses("mainProgressMerger")
            }
        })
    }

    /**
     * Builds one FixturePagerFragment per round from weekList and currentFixture as they are when
     * each page is created.
     */
    inner class FixturePagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        override fun createFragment(position: Int): Fragment {
            // The flag is true for rounds before the current one. With current round 10, roundId 4
            // gives true and roundId 10 gives false; missing values count as 0.
            return FixturePagerFragment.newInstance(
                getWeekData(position),
                (weekList?.get(position)?.roundId ?: 0) < (currentFixture?.roundId
                    ?: 0)
            )
        }

        /**
         * Zero until rounds are loaded, so the pager shows no pages before that.
         */
        override fun getItemCount(): Int = maxRound

        /**
         * Rebuilds all pages after new rounds arrive and clears the base progress indicator.
         */
        fun refreshData() {
            notifyDataSetChanged()
            dismissProgress()
        }

    }

    companion object {
        fun newInstance(): FixtureFragment {
            return FixtureFragment()
        }

        /**
         * Separate tags let the league and round requests add and remove their own progress
         * entries without touching "mainProgressMerger".
         */
        const val fetchingLeaguesMerger = "fetchingLeaguesProgressMerger"
        const val fetchingRoundsMerger = "fetchingRoundsProgressMerger"
    }
}
