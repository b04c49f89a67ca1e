/*
 * Shows a team's squad list for one season, fetched from the fixture service. onViewCreated reads
 * the team and season keys from the arguments, then starts an asynchronous fetch. The callback
 * stores the players and calls initViews only while the fragment still has a view. initViews
 * builds the list on first use and reloads it after that, switches between the list and an empty
 * placeholder, and then requests a sticky banner. If no banner comes back, a second banner is
 * loaded in the same container.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvinix.sspandroidsdk.adunit.banner.SspBannerAd
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.adapter.TeamLineupAdapter
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import com.weltato.sysabexGollerCepte.network.services.fixture.squadresponse.SquadPlayer
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.utils.SspManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamLineupFragment : BaseFragment() {

    /**
     * Stays null until a successful response with a non-null body arrives; initViews shows the
     * placeholder while it is null or empty.
     */
    @JvmField
    var players: Array<SquadPlayer>? = null
    @JvmField
    var mAdapter: TeamLineupAdapter? = null
    @JvmField
    var teamId: String? = null
    @JvmField
    var seasonHashKey: String? = null

    /**
     * The progress indicator is dismissed in both callbacks. On failure the views are left as
     * inflated, with no placeholder shown.
     */
    private fun fetchTeamLineUp() {
        showProgress()
        ServiceGenerator.createService(FixtureService::class.java)
                .getTeamLineUp(seasonHashKey, teamId).enqueue(object : Callback<List<SquadPlayer>> {

                    override fun onFailure(call: Call<List<SquadPlayer>>, t: Throwable) {
                        dismissProgress()
                    }

                    override fun onResponse(call: Call<List<SquadPlayer>>, response: Response<List<SquadPlayer>>) {
                        dismissProgress()
                        // A non-successful response or a null body changes nothing, so earlier
                        // players and views stay as they were.
                        if (response.isSuccessful && response.body() != null) {
                            players = response.body()!!.toTypedArray()

                            // The response can arrive after the view is destroyed; initViews
                            // dereferences view with !!, so it must not run then.
                            if (view != null) initViews()
                        }
                    }

                })
    }

    /**
     * These keys must match the ones written in newInstance. requireArguments throws if the
     * fragment was created without arguments.
     */
    private fun handleArguments() {
        teamId = requireArguments().getString("TeamId")
        seasonHashKey = requireArguments().getString("seasonHashKey")
    }

    private fun initViews() {
        if (!Validate.isNullOrEmpty(players)) {
            // The RecyclerView has no adapter only on the first successful load, so mAdapter is
            // non-null whenever the reload branch runs.
            if (view!!.findViewById<RecyclerView>(R.id.lv_lineup)?.adapter == null) {
                mAdapter = TeamLineupAdapter(players!!)
                view!!.findViewById<RecyclerView>(R.id.lv_lineup)?.let { recyclerView ->
                    recyclerView.adapter = mAdapter
                    val context = recyclerView.context
                    recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    recyclerView.isNestedScrollingEnabled = false
                }
            } else {
                mAdapter!!.reload(players!!)
            }

            view!!.findViewById<RelativeLayout>(R.id.null_list_placeholder)?.visibility = View.GONE

            view!!.findViewById<RecyclerView>(R.id.lv_lineup)?.visibility =View.VISIBLE
            view!!.findViewById<ImageView>(R.id.footer_shadow)?.visibility = View.VISIBLE

        } else {
            view!!.findViewById<RelativeLayout>(R.id.null_list_placeholder)?.visibility = View.VISIBLE

            view!!.findViewById<RecyclerView>(R.id.lv_lineup)?.visibility =View.GONE
            view!!.findViewById<ImageView>(R.id.footer_shadow)?.visibility = View.GONE
        }

        // A banner is requested on every initViews call; the callback receives null when no sticky
        // banner is available.
        SspManager.getInstance().requestStickyBanner("ad.bannerTeamSticky", Size(320, 100), view!!.findViewById(R.id.flTeamContainer)) { b ->
            loadBanner(b)
        }
    }

    private fun loadBanner(sspBanner: SspBannerAd?) {
        // Only a null banner starts the fallback; a non-null banner needs no further work here.
        if (sspBanner == null)
            CoroutineScope(Dispatchers.Main).launch {
                // The coroutine may run after the view is gone, so it stops instead of touching a
                // missing container.
                val bannerView = view ?: return@launch
                // Once the banner is shown, the mini player is moved up by the container's
                // measured height, but only when the host is a TtsActivity.
                AdvertisementManager.getInstance().showSingleBannerAd("ad.bannerTeamSticky", activity, bannerView.findViewById(R.id.flTeamContainer))
                {
                    (activity as? TtsActivity)?.updateMiniPlayerOffset(bannerView.findViewById<FrameLayout>(R.id.flTeamContainer).measuredHeight)
                }
            }
    }

    override fun onFailCreate(isOK: Boolean) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.nd_team_lineup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleArguments()
        fetchTeamLineUp()
    }

    companion object {
        /**
         * Stores both values under the same keys that handleArguments reads; null values are
         * stored as they are.
         */
        fun newInstance(teamId: String?, seasonHashKey: String?): TeamLineupFragment {
            val args = Bundle()
            args.putString("TeamId", teamId)
            args.putString("seasonHashKey", seasonHashKey)
            val fragment = TeamLineupFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
