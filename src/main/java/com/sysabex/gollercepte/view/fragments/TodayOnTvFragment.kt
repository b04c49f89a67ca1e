/*
 * Shows a pull-to-refresh list of today's TV broadcasts, with a push notification switch on each
 * item and an ad banner. Loading runs as a fixed chain: retritive clears the reload flag,
 * getRegisteredTvTags fetches the registered push tags, and only when that call ends, whether it
 * succeeds or fails, does fetchTodayOnTv request the broadcast list and pass it to initViews. A
 * successful, non-empty list is cached in PrefsEncrypted under "todayontv" and sets
 * isAlreadyReloaded, so init can show the cache on a later resume instead of going to the network.
 * Toggling a switch changes that item's tag, then refetches only the list.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.weltato.sysabexGollerCepte.adapter.TodayOnTvAdapter
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.fragment.helper.FragmentVisibilityListener
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.obsalio.ObsalioPushTagResponse
import com.weltato.sysabexGollerCepte.network.services.news.NewsService
import com.weltato.sysabexGollerCepte.network.services.news.todayontvresponse.TodayOnTv
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.SspManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Response

class TodayOnTvFragment : BaseFragment(), FragmentVisibilityListener, TodayOnTvAdapter.NotificationSwitchClickListener {
    private var bannerContainer: FrameLayout? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    /**
     * These are the keys under which APITaskManager tracks progress. Each outcome of the tag fetch
     * removes all three, whether or not they were added.
     */
    private val obsalioSettingsTodayOnTVRemoveTagProgressMerger = "ObsalioSettingsTodayOnTVRemoveTagProgressMerger"
    private val obsalioSettingsTodayOnTVAddTagProgressMerger = "ObsalioSettingsTodayOnTVAddTagProgressMerger"
    private val obsalioSettingsTodayOnTVGetRegisteredEventIDsProgressMerger =
        "ObsalioSettingsTodayOnTVGetRegisteredEventIDsProgressMerger"
    private var adapter: TodayOnTvAdapter? = null

    private val newsService = ServiceGenerator.createService(NewsService::class.java)
    /**
     * Selects whether init runs from onResume (while false) or from onFragmentVisible (while
     * true).
     */
    private var enableFragmentVisibilityListener: Boolean = false
    /**
     * True only after a fetch in this instance returned a non-empty list. It is cleared at the
     * start of each retritive, so the cache is not trusted while a reload is still in flight.
     */
    private var isAlreadyReloaded: Boolean = false
    private var lv: ListView? = null
    /**
     * Holds the latest TV tag registrations from the tag fetch. They are also saved as JSON under
     * "todayontv_tvRegistrations_ids".
     */
    private var tvTags: HashMap<String, ArrayList<String>> = HashMap()

    private fun fetchTodayOnTv() {
        showProgress()
        newsService.getTodayOnTv().enqueue(object : retrofit2.Callback<java.util.ArrayList<TodayOnTv>> {
            // A network failure only stops the indicators; the list keeps whatever it already
            // showed.
            override fun onFailure(call: Call<java.util.ArrayList<TodayOnTv>>, t: Throwable) {
                dismissProgress()
                swipeLayout?.isRefreshing = false
            }

            override fun onResponse(call: Call<java.util.ArrayList<TodayOnTv>>, response: Response<java.util.ArrayList<TodayOnTv>>) {
                dismissProgress()
                // The swipe spinner is stopped whatever the response status.
                swipeLayout?.isRefreshing = false
                // An unsuccessful status or a null body leaves the list unchanged. A body with no
                // items clears the list through initViews(null).
                if (response.isSuccessful && response.body() != null) {
                    val tvData = response.body()!!.toTypedArray()

                    if (!Validate.isNullOrEmpty(tvData)) {
                        // Caching and setting the flag together is what lets init skip the network
                        // on the next resume.
                        PrefsEncrypted.putJson("todayontv", tvData)
                        isAlreadyReloaded = true
                        initViews(tvData)
                    } else {
                        initViews(null)
                    }
                }
            }
        })
    }

    companion object {
        fun newInstance(): TodayOnTvFragment {
            return TodayOnTvFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // swipeLayout is assigned in onCreateView, which must have run first. A pull reloads the
        // tags and the list without the progress dialog.
        swipeLayout!!.setOnRefreshListener {
            if (activity != null) {
                retritive(false)
            }
        }

        // Requests a 320x100 sticky banner into bannerContainer. When the callback receives a null
        // ad, the fallback banner under the same key is shown, launched on the main dispatcher
        // because it touches views.
        SspManager.getInstance().requestStickyBanner(
            "ad.bannerTodayInTV",
            Size(320, 100),
            bannerContainer,
            { ad ->
                if (ad == null) {
                    //failed, show fallback banner
                    CoroutineScope(Dispatchers.Main).launch {
                        AdvertisementManager.getInstance().showSingleBannerAd(
                            "ad.bannerTodayInTV",
                            activity,
                            bannerContainer
                        )
                    }
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.new_today_on_tv, container, false)

        swipeLayout = view.findViewById(R.id.swipe_container)
        swipeLayout!!.setColorSchemeResources(
            com.sysabex.resourcemodule.R.color.swipe_refresh_first_color,
            com.sysabex.resourcemodule.R.color.swipe_refresh_second_color,
            com.sysabex.resourcemodule.R.color.swipe_refresh_third_color,
            com.sysabex.resourcemodule.R.color.swipe_refresh_fourth_color
        )
        bannerContainer = view.findViewById(R.id.flBannerContainer)

        lv = view.findViewById(R.id.tv_list)
        val footerView = inflater.inflate(R.layout.tv_footer_shadow, null)
        // The footer is attached here, before initViews sets any adapter.
        lv!!.addFooterView(footerView)

        return view
    }

    /**
     * When isOK is true, this reloads with default arguments: no runnable and no progress dialog.
     */
    override fun onFailCreate(isOK: Boolean) {
        if (isOK)
            retritive()
    }

    override fun onFragmentVisible() {
        if (this.isResumed) {
            if (enableFragmentVisibilityListener)
                init()
        }
    }

    override fun onNotificationClick(data: TodayOnTv) {
        // TV item tags use the prefix 3_, so id 42 gives "3_42". If that tag is registered it is
        // removed; otherwise it is added.
        val tvTagId = "3_${data.id}"
        if (PushNotificationManager.checkIfTagEqualsRegistered("3_${data.id}")) {
            PushNotificationManager.removeTag(activity, tvTagId)
        } else {
            PushNotificationManager.addTag(activity, tvTagId)
        }

        // Only the list is refetched here; tvTags is not refreshed.
        fetchTodayOnTv()
    }

    override fun onResume() {
        super.onResume()
        if (isResumed) {
            if (!enableFragmentVisibilityListener)
                init()
        }
    }

    /**
     * There are two overloads. This one takes defaults, while retritive(Boolean) forwards with a
     * null runnable. A call with no arguments resolves to this one.
     */
    private fun retritive(
        onSuccessRunnable: Runnable? = null,
        showProgressDialog: Boolean = false
    ) {
        isAlreadyReloaded = false

        getRegisteredTvTags(onSuccessRunnable, showProgressDialog)
    }

    private fun init() {
        // The cache is used only when this instance has already loaded fresh data. Otherwise, or
        // when the cached array is null or empty, a full reload runs with the progress dialog.
        if (isAlreadyReloaded && PrefsEncrypted.contains("todayontv")) {
            val cache = PrefsEncrypted.getJson(
                "todayontv",
                null,
                Array<TodayOnTv>::class.java
            )
            if (!Validate.isNullOrEmpty(cache)) {
                initViews(cache)
            } else {
                retritive(showProgressDialog = true)
            }
        } else {
            retritive(showProgressDialog = true)
        }
    }

    /**
     * Fetch Registered TV Tags
     */
    private fun getRegisteredTvTags(onSuccessRunnable: Runnable?, showProgressDialog: Boolean) {
        if (showProgressDialog)
            APITaskManager.getInstance().addProgress(activity, obsalioSettingsTodayOnTVGetRegisteredEventIDsProgressMerger)

        PushNotificationManager.fetchObsalioPushTags(activity, object : PushNotificationManager.OnRemotePushTagsReceiveListener {
            override fun onFailure(t: Throwable) {
                APITaskManager.getInstance().removeProgress(obsalioSettingsTodayOnTVAddTagProgressMerger)
                APITaskManager.getInstance().removeProgress(obsalioSettingsTodayOnTVRemoveTagProgressMerger)
                APITaskManager.getInstance().removeProgress(obsalioSettingsTodayOnTVGetRegisteredEventIDsProgressMerger)

                swipeLayout?.isRefreshing = false

                fetchTodayOnTv()
            }

            override fun onSuccess(teams: HashMap<String, ArrayList<String>>, matches: HashMap<String, ArrayList<String>>, tvs: HashMap<String, ArrayList<String>>) {
                APITaskManager.getInstance().removeProgress(obsalioSettingsTodayOnTVAddTagProgressMerger)
                APITaskManager.getInstance().removeProgress(obsalioSettingsTodayOnTVRemoveTagProgressMerger)
                APITaskManager.getInstance().removeProgress(obsalioSettingsTodayOnTVGetRegisteredEventIDsProgressMerger)

                // The runnable runs before tvTags is replaced, so it still sees the previous
                // registrations.
                onSuccessRunnable?.run()

                tvTags = tvs
                PrefsEncrypted.putJson("todayontv_tvRegistrations_ids", this@TodayOnTvFragment.tvTags)
                fetchTodayOnTv()
            }

            override fun onSuccess(pushTagResponse: ObsalioPushTagResponse) {
            }
        }, 2)
    }

    private fun retritive(showProgressDialog: Boolean) {
        retritive(null, showProgressDialog)
    }

    /**
     * A null array detaches the adapter, so the list shows nothing. A non-null array is wrapped as
     * one section keyed "todayontv", which builds the adapter on first use or refreshes the
     * existing one.
     */
    fun initViews(tvData: Array<TodayOnTv>?) {

        tvData?.let { tvData ->
            val data = linkedMapOf(
                "todayontv" to tvData.toList()
            )

            if (adapter == null) {
                // If the fragment has no context, adapter stays null and the ListView gets a null
                // adapter, so the next call tries again to build it.
                adapter = context?.let { TodayOnTvAdapter(it, data, this) }
                lv!!.adapter = adapter
            } else {
                adapter!!.refresh(data)
            }
        } ?: run {
            // AdapterView does not support removeAllViews, so the list is cleared by detaching the adapter
            lv?.adapter = null
        }
    }
}
