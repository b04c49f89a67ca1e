/*
 * Runs the app's main screen, where a bottom navigation bar swaps which set of fragments one
 * ViewPager shows, and a toolbar inbox badge reflects the unread count. onCreate wires the views
 * and one shared page-change listener, then calls bottomTabSelector, handleArguments and the
 * push-tag setup. Every change of page set first goes through setPager, which tears down the
 * previous fragments and re-attaches the listener, and then a new PagerStripAdapter is installed.
 * The flags isDefaultPagerSet, currentIsActive, currentTab and GCGlobalsBase.isDepthInFun record
 * what is showing, and onBackPressed uses them to choose its step. Launch extras and ACTION_VIEW
 * links are read in onCreate, onNewIntent and onResume to open a tab or another activity.
 */
package com.weltato.sysabexGollerCepte

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Size
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.obsalio.Obsalio
import com.weltato.sysabexGollerCepte.adapter.PagerStripAdapter
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.CustomObsalioUser
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.fonttextview.LatoRegularTextView
import com.weltato.sysabexGollerCepte.fragment.LiveScoreFragment
import com.weltato.sysabexGollerCepte.fragment.PanoramaFragment
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.fragment.helper.FragmentVisibilityListener
import com.weltato.sysabexGollerCepte.interfaces.FragmentCommunicator
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.obsalio.ObsalioPushTagResponse
import com.weltato.sysabexGollerCepte.network.services.pushnotification.PushEventType
import com.weltato.sysabexGollerCepte.network.services.pushnotification.PushNotificationService
import com.weltato.sysabexGollerCepte.network.services.versioncheck.VersionCheckResponse
import com.weltato.sysabexGollerCepte.network.services.versioncheck.VersionCheckService
import com.weltato.sysabexGollerCepte.utils.GCGlobalsBase
import com.weltato.sysabexGollerCepte.utils.Logger
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.data.PushDataSource
import com.sysabex.gollercepte.logging.GCTree
import com.sysabex.gollercepte.view.activities.InboxActivity
import com.sysabex.gollercepte.view.activities.NewsDetailActivity
import com.sysabex.gollercepte.view.activities.NewsSettingsActivity
import com.sysabex.gollercepte.view.activities.NotificationSettingsActivity
import com.sysabex.gollercepte.view.activities.RewardedCampaignActivity
import com.sysabex.gollercepte.view.activities.VideoActivity
import com.sysabex.gollercepte.view.activities.WebGameActivity
import com.sysabex.gollercepte.view.activities.YaaniNewsDetailActivity
import com.sysabex.gollercepte.view.fragments.FixtureFragment
import com.sysabex.gollercepte.view.fragments.FunFragment
import com.sysabex.gollercepte.view.fragments.GolMBFragment
import com.sysabex.gollercepte.view.fragments.RecentNewsFragment
import com.sysabex.gollercepte.view.fragments.StandingFragment
import com.sysabex.gollercepte.view.fragments.TodayOnTvFragment
import com.sysabex.gollercepte.viewmodel.PushViewModel
import com.sysabex.utils.showAlert
import com.sysabex.utils.showHashKey
import com.sysabex.utils.SspManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements FragmentCommunicator so hosted fragments report attach and detach, which the activity
 * uses to switch the toolbar's home indicator for GolMBFragment.
 */
class MainActivity : TtsActivity(), FragmentCommunicator {

    /**
     * tabs, main_frame and pager are assigned in onCreate before bottomTabSelector runs, and any
     * use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var tabs: TabLayout
    private lateinit var main_frame: FrameLayout
    internal lateinit var pager: ViewPager
    /**
     * Replaced on every page-set change. setPager reads its fragment_arr to tear down the old
     * pages, so it must still hold the previous adapter when setPager runs.
     */
    var adapter: PagerStripAdapter? = null

    /**
     * True while the news pager from setCurrents is showing. When it is false, onBackPressed
     * returns to the first tab instead of leaving the activity.
     */
    private var isDefaultPagerSet = false
    /**
     * When true, onBackPressed routes through setCurrentForExternalCall, which clears it again.
     */
    private var isDepthInAllVideos = false


    /**
     * Menu item id of the last selected bottom tab. The live-score and fixture branches skip
     * rebuilding when the tapped item already matches it.
     */
    private var currentTab: Int = 0
    /**
     * Set to true only by setCurrents, and cleared by every other tab branch. The guncel branch
     * rebuilds the news pager only while this is false.
     */
    private var currentIsActive = false

    /**
     * Created in onCreate. setPager removes and re-adds it with !!, so setPager must not run
     * before it is assigned.
     */
    private var viewPagerOnPageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Fragments of the current page set, indexed by pager position for onPageSelected. setCurrents
     * does not touch it.
     */
    private var viewPagerFragments: Array<Fragment> = arrayOf()
    /**
     * Stays null until onCreateOptionsMenu runs, so showInboxMenu and showNotificationCount do
     * nothing before then.
     */
    private var menu: Menu? = null
    val pushViewModel: PushViewModel by lazy { PushViewModel() }

    var currentLeagueShortName: String? = null
    var currentLeagueStageHashKey: String? = null
    var currentLeagueTitle: String? = null

    /**
     * Asks the version-check service whether this build needs an update, sending the literal
     * version string, the platform name ANDROID and the app id. Retrofit's enqueue runs the
     * request in the background and delivers the callback on the Android main thread, so
     * checkVersion can show a dialog directly.
     */
    private fun askForceUpdate() {
        val appId = GollerCepteBaseApp.getInstance().globals.appId
        ServiceGenerator.createService(VersionCheckService::class.java)
                .askForceUpdate("8.40.6", "ANDROID", appId)
                .enqueue(object : Callback<VersionCheckResponse> {
                    override fun onResponse(call: Call<VersionCheckResponse>, response: Response<VersionCheckResponse>) {
                        // Only a successful HTTP status with a non-null body reaches checkVersion.
                        // An error body is dropped without a dialog.
                        if (response.isSuccessful && response.body() != null) {
                            checkVersion(response.body()!!)
                        }
                    }

                    // A network failure is ignored, and the screen stays usable with no update
                    // prompt.
                    override fun onFailure(call: Call<VersionCheckResponse>, t: Throwable) {

                    }
                })
    }


    /**
     * Shows the news pager as the starting page set, then installs the bottom navigation listener.
     * Each rebuilding branch follows the same order: setPager to tear down the old fragments, a
     * new fragment array and adapter, page 0, and a direct onPageSelected(0) call so the first
     * page gets its visibility callback.
     */
    private fun bottomTabSelector() {

        isDefaultPagerSet = true
        setCurrents(pager, main_frame)

        setTabStyle()

        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener { item ->
            if (item.itemId == findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId && item.itemId != R.id.bottom_eglence) { // reselect
                return@setOnNavigationItemSelectedListener true
            }

            // show-hide notification icon
            showInboxMenu(item.itemId == R.id.bottom_guncel)
            // Resets the inherited mini-player offset on each real tab change.
            updateMiniPlayerOffset(0)

            when (item.itemId) {

                // Unlike the other tabs, eglence has no currentTab check and always rebuilds. Its
                // listener call uses ?. where the others use !!.
                R.id.bottom_eglence -> {

                    currentIsActive = false
                    setPager(pager, main_frame)
                    // Hides the tab strip, because a single-page set needs no tab titles.
                    setBottomSelectVisiblities()

                    viewPagerFragments = arrayOf(FunFragment())

                    adapter = PagerStripAdapter(this, supportFragmentManager, this, GCGlobalsBase.tab_fun_array, viewPagerFragments)
                    pager.adapter = adapter
                    // Forces the pager to re-query the new adapter's page count right after
                    // installation.
                    adapter!!.notifyDataSetChanged()
                    // Marks a non-default page set, so Back goes to the first tab before leaving.
                    isDefaultPagerSet = false
                    pager.currentItem = 0
                    viewPagerOnPageChangeListener?.onPageSelected(0)
                }

                R.id.bottom_canliskor -> {
                    if (currentTab != item.itemId) {
                        currentIsActive = false
                        setPager(pager, main_frame)
                        setBottomSelectVisiblities()

                        viewPagerFragments = arrayOf(LiveScoreFragment.newInstance())

                        adapter = PagerStripAdapter(this, supportFragmentManager, this, GCGlobalsBase.tab_livescore_array, viewPagerFragments)
                        pager.adapter = adapter
                        adapter!!.notifyDataSetChanged()
                        // Leaving the fun section clears the global depth flag, so Back no longer
                        // takes the fun branch.
                        GCGlobalsBase.isDepthInFun = false
                        isDefaultPagerSet = false
                        pager.currentItem = 0

                        viewPagerOnPageChangeListener!!.onPageSelected(0)
                    }
                }
                R.id.bottom_fikstur -> {

                    if (currentTab != item.itemId) {
                        currentIsActive = false
                        setPager(pager, main_frame)
                        setBottomSelectVisiblities()

                        // The fixture set has three pages (fixture, standing, panorama), so the
                        // tab strip that setBottomSelectVisiblities just hid is shown again.
                        tabs.visibility = View.VISIBLE

                        viewPagerFragments = arrayOf(FixtureFragment.newInstance(),
                                StandingFragment.newInstance(), PanoramaFragment.newInstance())

                        adapter = PagerStripAdapter(this, supportFragmentManager, this, GCGlobalsBase.tab_fixture_array, viewPagerFragments)
                        pager.adapter = adapter
                        adapter!!.notifyDataSetChanged()
                        GCGlobalsBase.isDepthInFun = false
                        isDefaultPagerSet = false
                        pager.currentItem = 0

                        viewPagerOnPageChangeListener!!.onPageSelected(0)
                    }
                }

                // The news tab is rebuilt only when another page set is showing. After setCurrents
                // sets currentIsActive, tapping it again does nothing.
                R.id.bottom_guncel -> {

                    if (!currentIsActive) {

                        setBottomSelectVisiblities()
                        isDefaultPagerSet = true
                        setCurrents(pager, main_frame)
                        GCGlobalsBase.isDepthInFun = false

                        // Each switch back to the news tab requests an interstitial. When
                        // SspManager returns no ad (null), AdvertisementManager's interstitial for
                        // the same key is shown instead.
                        SspManager.getInstance().requestInterstitial("ad.interstitialTab1", Size(320, 480), this@MainActivity) { ad ->
                            if (ad == null) {
                                // Launched on Dispatchers.Main so the fallback ad is shown on the
                                // UI thread, whatever thread the callback arrives on.
                                CoroutineScope(Dispatchers.Main).launch {
                                    AdvertisementManager.getInstance().showInterstitialAd("ad.interstitialTab1", this@MainActivity, this@MainActivity.lifecycle)
                                }
                            }
                        }
                    }
                }

            }
            // Recorded for every non-reselect tap, including a guncel tap that rebuilt nothing.
            currentTab = item.itemId

            // Returning true lets the bar mark the tapped item as selected.
            true
        }
    }

    /**
     * Reacts to the server's update type. SOFT_UPDATE offers to open the store page and lets the
     * user cancel. FORCE_UPDATE finishes the activity whichever button is pressed. Any other
     * value, including null, shows no dialog.
     */
    private fun checkVersion(versionCheckResponse: VersionCheckResponse) {

        // Store URL built from the store_url format string with this app's package name.
        val forceUpdateMarketUrl = resources.getString(R.string.store_url, packageName)

        val mobileUpdateInformationType = versionCheckResponse.mobileUpdateInformationType
        val message = versionCheckResponse.updateMessage


        if (mobileUpdateInformationType == "SOFT_UPDATE") {
            val yesDialogListener = DialogInterface.OnClickListener { dialog, which ->
                try {
                    val launchMyBazaar = Intent(Intent.ACTION_VIEW)
                    launchMyBazaar.data = Uri.parse(forceUpdateMarketUrl)
                    startActivity(launchMyBazaar)
                } catch (e: Exception) {
                    Logger.d("checkVersion:  cihazda PlayStore uygulaması yok.")
                }
            }

            val noDialogListener = DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }

            val title = resources.getString(R.string.warning)
            showAlert(
                title,
                message,
                "Güncelle",
                resources.getString(R.string.cancel),
                null,
                yesDialogListener, noDialogListener,
                null,
                false
            )
        } else if (mobileUpdateInformationType == "FORCE_UPDATE") {
            val yesDialogListener = DialogInterface.OnClickListener { dialog, which ->
                try {
                    val launchMyBazaar = Intent(Intent.ACTION_VIEW)
                    launchMyBazaar.data = Uri.parse(forceUpdateMarketUrl)
                    startActivity(launchMyBazaar)
                } catch (e: Exception) {
                    Logger.d("checkVersion:  cihazda PlayStore uygulaması yok.")
                }
                // Finishes even when opening the store failed, so a forced update never leaves the
                // screen usable.
                finish()
            }
            val title = resources.getString(R.string.warning)
            val positiveBtnName = resources.getString(R.string.ok)
            val negativeBtnName = resources.getString(R.string.no)
            // Declining a forced update also closes the activity.
            val noDialogListener = DialogInterface.OnClickListener { dialog, which -> finish() }
            showAlert(
                title,
                message,
                positiveBtnName,
                negativeBtnName,
                null,
                yesDialogListener, noDialogListener,
                null,
                false
            )
        }
    }

    /**
     * Shows the login warning only while no session is logged in and LoginSDKActivity.isLoginShown
     * is still false. The flag is set before the request, so later calls skip the warning. On
     * success the app restarts through AccountAccessManager and this activity finishes.
     */
    internal fun checkLoginState() {
        if (!AuthenticationManager.getInstance().session.isLoggedIn && !LoginSDKActivity.isLoginShown) {
            LoginSDKActivity.isLoginShown = true
            AdvertisementManager.getInstance().checkLoginStart("feature.loginWarning", this) { isSuccess ->
                if (isSuccess) {
                    AccountAccessManager.reStartAfterLogin(this)
                    finish()
                }
            }
        }
    }

    /**
     * Maps a numeric "to" page id to a fresh fragment: 12 gives GolMBFragment and 10 gives
     * TodayOnTvFragment. Any other id, for example 7, yields null, so setSingleFragmetPager leaves
     * the screen unchanged.
     */
    private fun getFragment(pageId: Int): Fragment? {

        var f: Fragment? = null
        when (pageId) {
            12 -> f = GolMBFragment.newInstance()
            10 -> f = TodayOnTvFragment.newInstance()
        }

        return f

    }

    override fun onFailCreate(isOK: Boolean) {

    }


    /**
     * When GolMBFragment goes away, the title is blanked and the home indicator returns to the
     * profile icon. Nothing is touched once the activity is finishing.
     */
    override fun fragmentDetached(fragment: Fragment) {

        if (isFinishing) {
            return
        }

        if (fragment is GolMBFragment) {
            setWindowTitle("")
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_profile)
        }

        if (supportFragmentManager.backStackEntryCount > 0) {

        } else {

        }
    }

    /**
     * GolMBFragment gets a back-arrow home indicator. This matches onOptionsItemSelected, where
     * Home with a GolMBFragment present acts as Back.
     */
    override fun fragmentAttached(fragment: Fragment) {

        if (fragment is GolMBFragment) {

            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        }

        if (supportFragmentManager.backStackEntryCount == 0) {

        } else {

        }
    }

    override fun onFindViews() {

    }

    /**
     * Back is handled only when onTtsBackPressed runs the block. The first matching step wins: pop
     * the fragment back stack; rebuild the fun page set; leave the all-videos state; return to the
     * first tab from any non-default page set. Only on the default news pager does the system back
     * run.
     */
    override fun onBackPressed() {
        onTtsBackPressed {
            if (supportFragmentManager.backStackEntryCount > 0) {

                // pop fragments from backstack if it is greater than 0
                supportFragmentManager.popBackStack()

            } else if (GCGlobalsBase.isDepthInFun) {

                // The fun branch tears down the current pages and puts FunFragment back as the
                // only page. GCGlobalsBase.isDepthInFun is left as it is.
                setPager(pager, main_frame)

                viewPagerFragments = arrayOf(FunFragment())

                adapter = PagerStripAdapter(this, supportFragmentManager, this, GCGlobalsBase.tab_fun_array, viewPagerFragments)
                pager.adapter = adapter
                adapter!!.notifyDataSetChanged()

                setBottomSelectVisiblities()

                // The bar can be hidden by setSingleFragmetPager, so it is made visible again
                // here.
                if (findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility == View.GONE) {
                    findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.VISIBLE
                }

            } else if (isDepthInAllVideos) {
                setCurrentForExternalCall()
            } else if (!isDefaultPagerSet) {

                // The first menu item is taken as the news tab. currentTab is set to its id so a
                // later tap on it counts as a reselect.
                currentTab = findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(0).itemId
                findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(0).setChecked(true)
                isDefaultPagerSet = true
                setCurrents(pager, main_frame)
                GCGlobalsBase.isDepthInFun = false

                findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.VISIBLE
                tabs.visibility = View.GONE

            } else {
                // Reached only on the default news pager with no back stack, so Back leaves the
                // activity.
                super.onBackPressed()
            }
        }

    }

    // Set current pager and fragments
    private fun setCurrentForExternalCall() {
        // Returns to the news pager unless the fun flag is set. In that case onBackPressed takes
        // its fun branch, which comes before the isDepthInAllVideos check, so the two methods do
        // not call each other in a loop.
        if (!GCGlobalsBase.isDepthInFun) {

            tabs.visibility = View.GONE

            isDefaultPagerSet = true
            setCurrents(pager, main_frame)
            GCGlobalsBase.isDepthInFun = false
            isDepthInAllVideos = false
        } else {
            onBackPressed()
        }
    }

    /**
     * Order matters here. askForceUpdate and handleDeepLink run before pager and tabs are
     * assigned, and handleDeepLink only posts its work. The page-change listener must exist before
     * bottomTabSelector, because setPager dereferences it. handleArguments runs after the default
     * page set is installed, so a "to" extra replaces it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Lets vector drawables referenced from resources load through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_main)

        val toolbar = findViewById<View>(R.id.toolbarMain) as Toolbar
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        // The toolbar's own title is hidden, and titles go to tvTopBarMainTitle through
        // setWindowTitle.
        ab?.setDisplayShowTitleEnabled(false)

        updateMiniPlayerOffset(0)

        askForceUpdate()
        handleDeepLink(intent)
        try {
            // A failure to set up GCTree is only printed, and startup continues.
            GCTree.init(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        pager = findViewById<View>(R.id.tab_pager) as ViewPager
        main_frame = findViewById<View>(R.id.main_fragment) as FrameLayout
        tabs = findViewById<View>(R.id.pager_tab_strip) as TabLayout

        initTasks()

        showHashKey()


        viewPagerOnPageChangeListener = object : ViewPager.OnPageChangeListener {       //for updating fragment UI after views are created
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Ignores positions beyond the current array. After a 200 ms delay it calls
            // onFragmentVisible on a page that implements FragmentVisibilityListener. For example,
            // selecting position 1 of the fixture set notifies StandingFragment if it implements
            // the interface.
            override fun onPageSelected(position: Int) {
                viewPagerFragments?.let {
                    if (position < it.size) {
                        val selectedFragmentAdapter = viewPagerFragments!![position]
                        if (selectedFragmentAdapter is FragmentVisibilityListener) {
                            val finalPosition: FragmentVisibilityListener = selectedFragmentAdapter
                            // Handler() binds to the looper of the thread that runs
                            // onPageSelected.
                            Handler().postDelayed({ runOnUiThread { finalPosition.onFragmentVisible() } }, 200)
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        }

        bottomTabSelector()
        handleArguments()

        // Starts the push-user migration and default-tag registration, both guarded by flags in
        // PrefsEncrypted.
        initObsalioDefaultTags()

        Obsalio.enablePopupPresentation()
        // The observer is tied to this activity's lifecycle, so badge updates stop when it is
        // destroyed.
        pushViewModel.inboxCount.observe(this) { count ->
            showNotificationCount(count)
        }

        // Opens the campaign's news item only when the bundle carries a non-empty contentId.
        AdvertisementManager.getInstance().showCampaign("campaign.newsDetail", this) { bundle ->
            if (!bundle.getString("contentId").isNullOrEmpty()) {
                startActivity(NewsDetailActivity.newIntent(this, bundle.getString("contentId")!!, "Campaign", "Güncel", NewsDetailActivity.IntentType.Internal))
            }
        }

        // Logged-in users go to their profile. Others get RewardedCampaignActivity, which needs
        // contentName in the bundle, because !! throws when it is missing.
        AdvertisementManager.getInstance().showRewardedCampaign(this, "campaign.iphone") { bundle ->
            if (AuthenticationManager.getInstance().session.isLoggedIn) {
                val globals = GollerCepteBaseApp.getInstance().globals
                visitProfile(globals.appId)
            } else {
                startActivity(RewardedCampaignActivity.newIntent(this, bundle.getString("contentName")!!, bundle.getString("contentDate")))
            }
        }
    }

    /**
     * Handles only ACTION_VIEW intents that carry data. It takes the text after the URL's final
     * "/": for example, ".../canliSkor" selects the live-score tab, while ".../canliSkor?x=1"
     * yields "canliSkor?x=1" and matches nothing.
     */
    private fun handleDeepLink(mIntent: Intent?) {
        if (mIntent == null || mIntent.action != Intent.ACTION_VIEW) return

        mIntent.data?.let { data ->
            val url = data.toString()
            if (url.isNotEmpty()) {
                val segments = url.substringAfterLast("/")
                when (segments) {
                    "canliSkor" -> {
                        val view = findViewById<BottomNavigationView>(R.id.bottom_navigation) ?: return
                        // Posted so the selection runs after onCreate has installed the bottom
                        // navigation listener that builds the page set.
                        view.post {
                            findViewById<BottomNavigationView>(R.id.bottom_navigation)?.selectedItemId = R.id.bottom_canliskor
                        }
                    }
                }
            }
        }

    }

    /**
     * Reads the launch extras. "to" must be a numeric string, because parseInt throws
     * NumberFormatException otherwise. The value 2 selects the live-score tab, and any other value
     * goes through getFragment into a single-page pager. "bestVideoId" opens VideoActivity only on
     * a cold launch.
     */
    private fun handleArguments() {

        val extras = intent.extras
        // True unless the activity was relaunched from the recent-apps list, where the system
        // replays the old intent and its extras.
        val isColdLaunched = !(intent != null &&
                (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)

        if (extras != null) {
            if (extras.containsKey("to")) {
                val pageId = extras.getString("to")!!
                if (Validate.isNullOrEmpty(pageId)) return

                val pageIdInt = Integer.parseInt(pageId)

                if (pageIdInt == 2) {
                    findViewById<BottomNavigationView>(R.id.bottom_navigation)?.selectedItemId = R.id.bottom_canliskor
                    return
                }

                val f = getFragment(pageIdInt)

                setSingleFragmetPager(f)
            }
            if (extras.containsKey("bestVideoId") && isColdLaunched) {

                val bestVideoId = extras.getString("bestVideoId")
                intent!!.removeExtra("bestVideoId")
                // Replacing all extras also removes deepKey and "to", so a recreated activity does
                // not replay the video, and openNewsDetail in the following onResume finds
                // nothing.
                intent!!.replaceExtras(Bundle())

                startActivity(VideoActivity.createIntentWithVideoId(this, bestVideoId ?: ""))
            }
        }
    }

    /**
     * Only hides the tab strip, which is used before installing single-page sets.
     */
    private fun setBottomSelectVisiblities() {
        tabs.visibility = View.GONE
    }


    /**
     * Shows one fragment in the pager with the fun tab titles and hides both the tab strip and the
     * bottom bar. A null fragment returns before anything changes. isDefaultPagerSet becomes
     * false, so Back returns to the first tab and restores the bar.
     */
    private fun setSingleFragmetPager(f: Fragment?) {

        if (f == null) {
            return
        }
        isDefaultPagerSet = false
        setPager(pager, main_frame)

        tabs.visibility = View.GONE

        viewPagerFragments = arrayOf(f)

        adapter = PagerStripAdapter(this, supportFragmentManager, this, GCGlobalsBase.tab_fun_array, viewPagerFragments)
        pager.adapter = adapter

        adapter!!.notifyDataSetChanged()
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE
    }

    private fun setTabStyle() {

        // One custom_tab view is inflated and assigned to every tab index below tabs.childCount -
        // 1. getTabAt(i)!! throws if an index has no tab.
        val tabPositionTextView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null) as LatoRegularTextView

        val count = tabs.childCount - 1
        for (i in 0 until count) {
            tabs.getTabAt(i)!!.setCustomView(tabPositionTextView)
        }
    }

    private fun initTasks() {


    }


    /**
     * setIntent makes handleArguments, and openNewsDetail in the next onResume, read the new
     * extras instead of the launch intent.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleArguments()
    }

    /**
     * Runs until isDefaultPushTagsRegistered is true. After 4 s it fetches the remote push tags,
     * saves them locally, fetches the event types, and builds default tags from the codes marked
     * defaultOpen. It then adds the remote tags that are not already present and saves the union
     * to the push server. A failure at any step leaves the flag false, so the next launch retries.
     */
    private fun implementDefaultTagsIfNeeded() {
        if (!PrefsEncrypted.getBoolean("isDefaultPushTagsRegistered", false)) {

            val h = Handler()
            h.postDelayed({
                PushNotificationManager.fetchObsalioPushTags(this@MainActivity, object : PushNotificationManager.OnRemotePushTagsReceiveListener {
                    override fun onSuccess(pushTagResponse: ObsalioPushTagResponse) {
                        // Stays empty when the response has no profile or an empty gcPushTags
                        // list.
                        var allTags = ArrayList<String>()
                        pushTagResponse.profile?.let {
                            if (!Validate.isNullOrEmpty(it.gcPushTags)) {
                                allTags = ArrayList(pushTagResponse.profile.gcPushTags)
                                Logger.v("allTags: $allTags")
                            }
                        }

                        PushNotificationManager.saveTagsToLocal(allTags, "-99")

                        val service = ServiceGenerator.createService(PushNotificationService::class.java)
                        service.pushEventTypes
                                .enqueue(object : Callback<BaseResponse<List<PushEventType>>> {
                                    override fun onResponse(call: Call<BaseResponse<List<PushEventType>>>, response: Response<BaseResponse<List<PushEventType>>>) {
                                        if (response.isSuccessful && response.body() != null) {

                                            val defaultTopicTypes = ArrayList<String>()
                                            response.body()!!.data?.let {
                                                for (pushEvent in it) {
                                                    if (pushEvent.defaultOpen) {
                                                        defaultTopicTypes.add(pushEvent.code.toString())
                                                    }
                                                }
                                            }

                                            // Union example: generated tags [x, a] and remote tags
                                            // [a, b] give [x, a, b], with no duplicates and the
                                            // generated ones first.
                                            val generateDefaultPushTags = PushNotificationManager.generateDefaultPushTags(defaultTopicTypes.toTypedArray<String>())
                                            for (tag in allTags) {
                                                if (!generateDefaultPushTags.contains(tag)) {
                                                    generateDefaultPushTags.add(tag)
                                                }
                                            }

                                            val updatedUserProperties = generateDefaultPushTags
                                            PushNotificationManager.saveToObsalioServer(this@MainActivity, updatedUserProperties)

                                            PushNotificationManager.saveToObsalioServer(this@MainActivity, updatedUserProperties)
                                            PushNotificationManager.saveToObsalioServer(this@MainActivity, updatedUserProperties)
                                            // Set only after a successful event-type response, so
                                            // the whole flow is skipped on later launches.
                                            PrefsEncrypted.putBoolean("isDefaultPushTagsRegistered", true)
                                        }
                                    }

                                    override fun onFailure(call: Call<BaseResponse<List<PushEventType>>>, t: Throwable) {

                                    }
                                })

                    }

                    // The per-team, match and TV tag form of the result is not used here.
                    override fun onSuccess(teams: HashMap<String, ArrayList<String>>, matches: HashMap<String, ArrayList<String>>, tvs: HashMap<String, ArrayList<String>>) {}

                    override fun onFailure(t: Throwable) {}
                }, 2)

            }, 4000)  //the time is in miliseconds

        }
    }

    /**
     * On the first run it takes the external id, applies it to the push SDK user, and after 7 s
     * migrates the user to that id. The migration result becomes isPushTagsMigrated, so a failed
     * migration is retried on the next launch. Registration is then forced to run again by
     * resetting isDefaultPushTagsRegistered. Already-migrated installs go straight to the
     * default-tag check.
     */
    private fun initObsalioDefaultTags() {
        //first migrate tags to new extId

        val isPushTagsMigrated = PrefsEncrypted.getBoolean("isPushTagsMigrated", false)
        Logger.v("isPushTagsMigrated: $isPushTagsMigrated")

        if (!isPushTagsMigrated) {
            val extId = PushNotificationManager.getObsalioExternalId(this)
            Logger.v("extId: $extId")

            PushNotificationManager.setObsalioExternalId(extId)
            val obsalioUser = CustomObsalioUser()
            obsalioUser.setUserId(extId)

            Obsalio.updateUser(obsalioUser)

            val h = Handler()
            h.postDelayed({
                PushNotificationManager.migrateUser(this, extId, extId) { isSuccessful ->
                    PrefsEncrypted.putBoolean("isPushTagsMigrated", isSuccessful)
                    PrefsEncrypted.putBoolean("isDefaultPushTagsRegistered", false)
                    implementDefaultTagsIfNeeded()
                }
            }, 7000)
        } else {
            implementDefaultTagsIfNeeded()
        }

    }

    /**
     * The notification item's action view gets its own click listener that opens the inbox. The
     * unread count is then requested, and the observer registered in onCreate updates the badge.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.notification, menu)
        menu?.findItem(R.id.notification)?.actionView?.setOnClickListener {
            startActivity(InboxActivity.newIntent(this))
        }

        pushViewModel.fetchInboxCount(PushDataSource.PushStatus.UNREAD)
        // Kept for showInboxMenu and showNotificationCount, which need the inflated items.
        this.menu = menu
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Called on each tab change, so the inbox icon is visible only on the guncel tab.
     */
    private fun showInboxMenu(visible: Boolean) {
        val inbox = menu?.findItem(R.id.notification)
        inbox?.isVisible = visible
    }

    /**
     * Show notification count for inbox
     */
    private fun showNotificationCount(count: Int) {
        // A count of 0 hides the badge, and any other count is shown as its number. For example, 3
        // shows "3". Visibility is only written when it changes.
        menu?.let {
            val badge: TextView? = it.findItem(R.id.notification).actionView?.findViewById(R.id.tvBadge)

            badge?.let { view ->
                runOnUiThread {
                    if (count == 0) {
                        if (view.visibility != View.GONE) {
                            view.visibility = View.GONE
                        }
                    } else {
                        view.text = count.toString()
                        if (view.visibility != View.VISIBLE) {
                            view.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Checked on every resume. Because openNewsDetail overwrites deepKey, each intent triggers its
     * action once.
     */
    override fun onResume() {
        super.onResume()
        openNewsDetail()
    }

    /**
     * After the activity is recreated, the screen always returns to the news tab, whatever tab was
     * showing before.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        setFirstTabActive()
    }

    /**
     * Home acts as Back while any GolMBFragment is among the fragments, and opens the profile
     * otherwise. The item is still passed to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val fragments = supportFragmentManager.fragments
            val mList = fragments.filterIsInstance<GolMBFragment>()
            if (mList.isNotEmpty()) {
                onBackPressed()
            } else {
                val globals = GollerCepteBaseApp.getInstance().globals
                visitProfile(globals.appId)
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Opens ProfileDetail with an empty ProfileId together with the app id.
     */
    private fun visitProfile(appId: String) {
        val intent = Intent(this@MainActivity, ProfileDetail::class.java)
        intent.putExtra("ProfileId", "")
        intent.putExtra("appId", appId)
        startActivity(intent)
    }

    /**
     * A layout without tvTopBarMainTitle makes this a no-op. Without a colorDrawable the title's
     * current background is kept.
     */
    internal fun setWindowTitle(title: String, colorDrawable: ColorDrawable?=null) {

        val titleView = findViewById<TextView>(R.id.tvTopBarMainTitle)

        if (titleView != null) {

            titleView.text = title

            if(colorDrawable!=null){
               titleView.background= colorDrawable
            }

        }
    }

    /**
     * Dispatches on the deepKey extra: open-url opens the URL in YaaniNewsDetailActivity; open-tk
     * switches to the eglence tab and opens the web game; open-fun only switches tabs;
     * open-filters and open-notifications open their settings screens. Unknown keys do nothing.
     */
    private fun openNewsDetail() {

        val bundle = intent.extras
        val title = bundle?.getString("deepKey")

        if (title != null) {
            when (title) {
                "open-url" -> {
                    val url = intent.extras?.getString("url")
                    if (!url.isNullOrEmpty()) {
                        intent.getStringExtra("url")?.let {
                            startActivity(
                                YaaniNewsDetailActivity.newIntent(
                                    this,
                                    it,
                                    "haber",
                                    it
                                )
                            )
                        }

                        // Clears the stored URL in both the intent and AppDataManager so a later
                        // resume does not reopen it.
                        intent.putExtra("url", "")
                        AppDataManager.getInstance().newsUrl = null
                    }
                }
                "open-tk" -> {
                    // Posted so the tab switch, and the web game started after it, run once the
                    // bottom navigation listener is in place.
                    findViewById<BottomNavigationView>(R.id.bottom_navigation)?.post {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation)?.selectedItemId = R.id.bottom_eglence

                        val url = resources.getString(R.string.url_topla_kazan)
                        startActivity(WebGameActivity.newIntent(this, url, "YaaniToplaKazan"))
                    }
                }
                "open-fun" -> {

                    findViewById<BottomNavigationView>(R.id.bottom_navigation)?.post {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation)?.selectedItemId = R.id.bottom_eglence
                    }
                }
                "open-filters" -> {
                    startActivity(NewsSettingsActivity.newIntent(this))
                }
                "open-notifications" -> {
                    startActivity(NotificationSettingsActivity.newIntent(this))
                }
            }
        }

        // Overwrites deepKey after any dispatch, so a later onResume on the same intent matches no
        // case.
        intent.putExtra("deepKey", "")
    }

    /**
     * Puts the default logo and the theme color back on the top bar.
     */
    fun resetTopBarAd() {
        findViewById<ImageView>(R.id.img_top_bar).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.logo))
        val color = ContextCompat.getColor(this, R.color.team_theme_main_color)
        findViewById<Toolbar>(R.id.toolbarMain).setBackground(ColorDrawable(color))
    }

    // ilk tab (guncel) acik oldugunu gormek icin
    fun setFirstTabActive() {

        currentTab = findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(0).itemId
        findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(0).setChecked(true)
        isDefaultPagerSet = true
        setCurrents(pager, main_frame)
        GCGlobalsBase.isDepthInFun = false
        tabs.visibility = View.GONE

    }

    /**
     * Must run before a new adapter and fragment array are assigned, because it tears down the
     * pages of the ones currently stored. Removing the listener before re-adding it keeps it
     * registered once. Each onDestroyView and onDestroy call has its own try, so one failing
     * fragment does not stop the others.
     */
    private fun setPager(pager: ViewPager, main_frame: FrameLayout) {

        try {
            pager.removeOnPageChangeListener(viewPagerOnPageChangeListener!!)
        } catch (e: Exception) {
            Logger.e(e)
        }

        if (adapter != null) {

            for (f in adapter!!.fragment_arr) {
                try {
                    f.onDestroyView()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    f.onDestroy()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            adapter!!.notifyDataSetChanged()
        }

        if (viewPagerFragments != null) {

            for (f in viewPagerFragments!!) {
                try {
                    f.onDestroyView()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    f.onDestroy()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Keeps up to three pages on each side of the current one, so all three fixture pages stay
        // alive while swiping.
        pager.offscreenPageLimit = 3
        pager.addOnPageChangeListener(viewPagerOnPageChangeListener!!)
        pager.visibility = View.VISIBLE
        // The pager and main_frame are used one at a time: the pager is shown and the frame
        // hidden.
        main_frame.visibility = View.GONE
    }

    /**
     * Installs the news page set, which has one RecentNewsFragment page. currentIsActive is set so
     * a repeated guncel tap does not rebuild it.
     */
    private fun setCurrents(pager: ViewPager, main_frame: FrameLayout) {
        setPager(pager, main_frame)
        adapter = PagerStripAdapter(this, supportFragmentManager, this, GCGlobalsBase.news_tab_current_array, arrayOf<Fragment>(RecentNewsFragment.newInstance()))
        currentIsActive = true
        pager.adapter = adapter
        adapter!!.notifyDataSetChanged()
    }

}
