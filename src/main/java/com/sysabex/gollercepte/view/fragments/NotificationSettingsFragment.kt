/*
 * Shows the user's push-notification subscriptions in three sections (teams, matches and TV
 * programs) and lets them be added, edited, removed or opened. onViewCreated sets up the outer
 * list and pull-to-refresh, then getRegisteredTags asks PushNotificationManager for the registered
 * tags through a RegisteredTagsCallback. Once the three tag maps are set,
 * fetchRegisteredTagDetails sends their keys to ProfileService and hands the sorted response to
 * NotificationSettingsRVAdapter.updateDate. Each section card nests a NotificationRVAdapter, and
 * its row holders report clicks through Callbacks back to the fragment, which removes tags, opens
 * other screens or match details, and reloads. Progress overlays are keyed by merger ids in
 * APITaskManager and are skipped while the refresh spinner shows; dismissProgresses clears both.
 */
package com.sysabex.gollercepte.view.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.request.RequestOptions
import com.weltato.sysabexGollerCepte.CountrySelection
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.New_NotificationRegisterActivity
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.weltato.sysabexGollerCepte.network.services.profile.MatchNotfication
import com.weltato.sysabexGollerCepte.network.services.profile.ProfileNotificationResponse
import com.weltato.sysabexGollerCepte.network.services.profile.ProfileNotificationResquest
import com.weltato.sysabexGollerCepte.network.services.profile.ProfileService
import com.weltato.sysabexGollerCepte.network.services.profile.TeamNotfication
import com.weltato.sysabexGollerCepte.network.services.profile.TodayOnTvNotification
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.weltato.sysabexGollerCepte.utils.GeneralLoadingProgress
import com.weltato.sysabexGollerCepte.utils.Validate
import com.weltato.sysabexGollerCepte.utils.reformatDateString
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.sysabex.utils.getInflater
import com.sysabex.utils.loadWithGlide

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationSettingsFragment: BaseNotificationDialogFragment(),SwipeRefreshLayout.OnRefreshListener {

    /**
     * Merger id under which getRegisteredTags registers its progress overlay in APITaskManager.
     */
    internal val obsalioSettingsRegisteredEventIDsProgressMerger = "ObsalioSettingsRegisteredEventIDsProgressMerger"
    /**
     * Created once per fragment instance and reused by every getMatchDetails call.
     */
    private val fixtureService = ServiceGenerator.createService(FixtureService::class.java)


    companion object {
        // Merger id for the progress overlay of the detail request; showProgresses and
        // dismissProgresses must use the same id so the right overlay is removed.
        const val fetchRegisteredTagDetailsMerger = "fetchRegisteredTagDetailsProgressMerger"
        fun newInstance(): NotificationSettingsFragment {
            return NotificationSettingsFragment()
        }
    }
    /**
     * Tag maps keyed by id. Only their key sets are sent in fetchRegisteredTagDetails, while
     * teamTags values are also passed as the "events" list when a team is edited. All three must
     * be non-null before fetchRegisteredTagDetails runs, because it dereferences them with !!.
     */
    var matchTags: HashMap<String, ArrayList<String>>? = null
    var teamTags: HashMap<String, ArrayList<String>>? = null
    var tvTags: HashMap<String, ArrayList<String>>? = null
    /**
     * Ends a load in either of its two visual forms: it stops the pull-to-refresh spinner if it is
     * turning and removes the overlay registered under mergerId. It does both, so it is correct
     * whether the load was started by a swipe or by code.
     */
    internal fun dismissProgresses(mergerId: String) {
        val swipeRefreshLayout: SwipeRefreshLayout? = view?.findViewById(R.id.swipeNotificationSettings)
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeNotificationSettings)?.isRefreshing = false
        }
        APITaskManager.getInstance().removeProgress(mergerId)
    }
    /**
     * Builds the detail request from the current tag maps and shows the results in the list. An
     * empty key set is sent as null rather than as an empty collection.
     */
    internal fun fetchRegisteredTagDetails() {
        showProgresses(fetchRegisteredTagDetailsMerger)

        val request = ProfileNotificationResquest.Builder()
            .setMatchIds(if (Validate.isNullOrEmpty(matchTags!!.keys)) null else matchTags!!.keys)
            .setTodayInTvIds(if (Validate.isNullOrEmpty(tvTags!!.keys)) null else tvTags!!.keys)
            .setTeamIds(if (Validate.isNullOrEmpty(teamTags!!.keys)) null else teamTags!!.keys)
            .build()

        val call = ServiceGenerator.createService(ProfileService::class.java).getPushRegisteredElementsInfo(request
        )

        // Both callbacks end in dismissProgresses, so the overlay or spinner is cleared whether
        // the call succeeds, returns an error body or fails outright.
        call.enqueue(object : Callback<ProfileNotificationResponse> {

            override fun onResponse(call: Call<ProfileNotificationResponse>, response: Response<ProfileNotificationResponse>) {
                // Sorts the response lists in place before initViews reads the same body object,
                // so the adapter receives them already ordered. Lists of size 0 or 1 are left
                // untouched. matchDate is a string, so the order is lexical; with the yyyy-MM-dd
                // prefix that the holders parse, this equals date order.
                response.body()?.followedMatchNotifications?.takeIf { it.isEmpty().not() }
                    ?.let { matchList ->
                        if (matchList.size > 1) {
                            matchList.sortBy { it.matchDate }
                        }
                    }

                response.body()?.followedTodayInTvNotifications?.takeIf { it.isEmpty().not() }
                    ?.let { todayOnTvNotifications ->
                        if (todayOnTvNotifications.size > 1) {
                            todayOnTvNotifications.sortBy { it.rawDate }
                        }
                    }

                // An unsuccessful response or a null body leaves the list showing its previous
                // contents.
                if (response.isSuccessful && response.body() != null) {
                    initViews(response.body()!!)
                }
                dismissProgresses(fetchRegisteredTagDetailsMerger)
            }

            override fun onFailure(call: Call<ProfileNotificationResponse>, throwable: Throwable) {
                dismissProgresses(fetchRegisteredTagDetailsMerger)
            }
        })
    }


    /**
     * retryLimit is only handed to RegisteredTagsCallback together with this fragment. Callers
     * pass 3 on first load and after returning from another screen, and 1 for a pull-to-refresh or
     * a save.
     */
    internal fun getRegisteredTags(retryLimit: Int) {
        showProgresses(obsalioSettingsRegisteredEventIDsProgressMerger)

        PushNotificationManager.getInstance()
        PushNotificationManager.fetchAndSaveObsalioPushTags(
            activity, RegisteredTagsCallback(retryLimit, this))
    }

    /**
     * Does nothing if the view is gone or the adapter is not yet set. The cast holds because
     * onViewCreated always installs a NotificationSettingsRVAdapter.
     */
    private fun initViews(data: ProfileNotificationResponse) {
        view?.findViewById<RecyclerView>(R.id.rvNotificationSettings)?.let {
            it.adapter?.let { adapter ->
                (adapter as NotificationSettingsRVAdapter).updateDate(data)
            }
        }
    }


    /**
     * Adds an overlay only when it would be visible and not redundant: it is skipped if the
     * activity is finishing, and also while the swipe spinner already shows that a reload is
     * running. requireView() throws if the view is gone, so this must run while the fragment has a
     * view.
     */
    private fun showProgresses(mergerId: String) {
        if (activity != null && activity!!.isFinishing) {
            return
        }

        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeNotificationSettings)?.isRefreshing == true) return

        APITaskManager.getInstance().addProgress(activity, mergerId)
    }


    /**
     * Loads a match by id and opens its detail screen. A null or empty id returns before any
     * progress is shown, so no dismiss is needed.
     */
    fun getMatchDetails(matchId: String?) {

        if(matchId.isNullOrEmpty()){
            return
        }
        GeneralLoadingProgress.getInstance().showProgress(activity)
        var matchDetail: DailyMatch? = null
        fixtureService.getMatchDetail(matchId).enqueue(object : Callback<DailyMatch> {
            override fun onResponse(call: Call<DailyMatch>, response: Response<DailyMatch>) {
                GeneralLoadingProgress.getInstance().dismissProgress()
                if (response.isSuccessful && response.body() != null) {
                    matchDetail = response.body()!!

                    // Any exception while starting the activity is caught and printed. This
                    // includes requireContext() throwing when the fragment has detached before the
                    // response arrived.
                    try {
                        Validate.isNullOrEmpty(matchDetail!!.getRoundHashKey())
                        MatchDetailActivity.startNewIntent(requireContext(),matchDetail!!, "");
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<DailyMatch>, t: Throwable) {
                GeneralLoadingProgress.getInstance().dismissProgress()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the low 16 bits are compared, so the code matches the value given to
        // startActivityForResult even if the host activity adds bits above them.
        when(requestCode and 0xFFFF){

            // 200 is the request code used by onAddNotificationClick; when that screen returns OK,
            // the tags are reloaded with a retry limit of 3.
            200-> {
                if(resultCode== Activity.RESULT_OK){
                    getRegisteredTags(3)
                }
            }
            New_NotificationRegisterActivity.REQUEST_NOTIFICATION_REGISTER->{
                if(resultCode== Activity.RESULT_OK){
                    // Reloads after a 700 ms delay, and only if the view still exists, because
                    // getRegisteredTags needs the view for showProgresses.
                    Handler().postDelayed({
                        if (view != null) getRegisteredTags(3)
                    }, 700)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rvNotificationSettings)?.let {
            with(it) {
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                // The callbacks object is the only link from the nested row holders back to the
                // fragment. Every row click reaches the fragment through it.
                adapter = NotificationSettingsRVAdapter(object :
                    NotificationSettingsRVAdapter.NotificationRVAdapter.Callbacks {
                    override fun onAddNotificationClick() {


                        var intent: Intent? = null

                            intent = Intent(context,CountrySelection::class.java)

                        // Request code 200 is matched by the 200 branch of onActivityResult.
                        this@NotificationSettingsFragment.startActivityForResult(intent, 200)
                    }

                    // Opens the register screen preloaded for this team. team.teamId must be a
                    // numeric string, because toLong() throws otherwise. The "events" list is
                    // whatever teamTags holds under that id, which may be null.
                    override fun onTeamNotificationEditClick(team: TeamNotfication) {


                        val bundle = Bundle()
                        bundle.putString("eventtype","team")
                        bundle.putString("comesFrom","Profil/Bildirim")
                        bundle.putLong("eventId", team.teamId.toLong())
                        bundle.putString("title",team.name)
                        bundle.putString("from", "Notification")
                        bundle.putStringArrayList("events", teamTags!![team.teamId])


                        val intent = Intent(context, New_NotificationRegisterActivity::class.java)
                        intent.putExtras(bundle)
                            // The result comes back to onActivityResult under
                            // REQUEST_NOTIFICATION_REGISTER and triggers a delayed reload.
                            this@NotificationSettingsFragment.startActivityForResult(intent, New_NotificationRegisterActivity.REQUEST_NOTIFICATION_REGISTER)
                    }

                    // The id is a tag string built by TeamViewHolder. The list is reloaded through
                    // onRefresh after 800 ms, and the match and TV removals below do the same
                    // after 1000 ms.
                    override fun onTeamNotificationRemoveClick(id: String) {
                        PushNotificationManager.removeTag(context, id)
                        Handler().postDelayed({
                            onRefresh()
                        }, 800)
                    }

                    override fun onMatchNotificationRemoveClick(id: String) {
                        PushNotificationManager.removeTag(context, id);

                        Handler().postDelayed({
                            onRefresh()
                        }, 1000)
                    }

                    override fun onTvNotificationRemoveClick(id: String) {
                        PushNotificationManager.removeTag(context, id);

                        Handler().postDelayed({
                            onRefresh()
                        }, 1000)
                    }

                    override fun onMatchItemClick(matchId: String?) {
                        getMatchDetails(matchId)
                    }
                })
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeNotificationSettings)?.let {
            // Setting this fragment as listener routes swipes to onRefresh, and showProgresses
            // then relies on isRefreshing to avoid adding a second overlay.
            it.setColorSchemeResources(com.sysabex.resourcemodule.R.color.swipe_refresh_first_color, com.sysabex.resourcemodule.R.color.swipe_refresh_second_color, com.sysabex.resourcemodule.R.color.swipe_refresh_third_color, com.sysabex.resourcemodule.R.color.swipe_refresh_fourth_color)
            it.setOnRefreshListener(this)
        }

        // First load once the list and the refresh view are ready.
        getRegisteredTags(3)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.fragment_notification_settings, container, false)
    }

    /**
     * Pull-to-refresh path: the spinner is already showing, so showProgresses adds no overlay, and
     * dismissProgresses later stops the spinner.
     */
    override fun onRefresh() {
        getRegisteredTags(1)
    }

    override fun onSaveClick() {
        // Reloads 500 ms after the base dialog's save, only if the view still exists.
        Handler().postDelayed({
            if (view != null) getRegisteredTags(1)
        }, 500)
    }

    /**
     * Empty: cancelling the sheet triggers no reload, unlike onSaveClick.
     */
    override fun onBottomSheetCancel() {

    }

    override fun onRefreshFragment() {

    }

    /**
     * Outer list with at most one row per section, in the order team, match, TV. Each row carries
     * a whole list and shows it through a nested RecyclerView.
     */
    class NotificationSettingsRVAdapter(
        val callbacks: NotificationRVAdapter.Callbacks
    ): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Replaced wholesale by updateDate; each entry is one of the three section wrappers below.
         */
        private val items = arrayListOf<RecyclerViewItemData>()

        companion object {
            private const val ITEM_TEAM = 1
            private const val ITEM_MATCH = 2
            private const val ITEM_TV = 3
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Maps the wrapper class to a view type so that onCreateViewHolder can inflate the
         * matching card layout. Any other item type throws.
         */
        override fun getItemViewType(position: Int): Int {
            return when(items[position]) {
                is NotificationSettingsRVAdapter.TeamNotificationData -> ITEM_TEAM
                is NotificationSettingsRVAdapter.MatchNotificationData -> ITEM_MATCH
                is NotificationSettingsRVAdapter.TvNotificationData -> ITEM_TV
                else -> throw RuntimeException("Unknown view type")
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when(viewType) {
                NotificationSettingsRVAdapter.ITEM_TEAM -> TeamNotificationViewHolder(parent.getInflater().inflate(com.sysabex.gollercepte1903.R.layout.item_team_notification_card, parent, false))

                // Match and TV sections share the same card layout; only their holders and titles
                // differ.
                NotificationSettingsRVAdapter.ITEM_MATCH -> MatchNotificationViewHolder(parent.getInflater().inflate(com.sysabex.gollercepte1903.R.layout.item_other_notification_card, parent, false))

                NotificationSettingsRVAdapter.ITEM_TV -> TvNotificationViewHolder(parent.getInflater().inflate(com.sysabex.gollercepte1903.R.layout.item_other_notification_card, parent, false))

                else -> throw RuntimeException("Unknown view type!")
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Each holder also checks the data type itself and ignores a wrong one, so a mismatch
            // renders nothing instead of crashing.
            when(holder) {
                is NotificationSettingsRVAdapter.TeamNotificationViewHolder -> holder.bindTo(items[position])

                is NotificationSettingsRVAdapter.MatchNotificationViewHolder -> holder.bindTo(items[position])

                is NotificationSettingsRVAdapter.TvNotificationViewHolder -> holder.bindTo(items[position])
            }
        }

        /**
         * Rebuilds the section list from a response. The team section is added whenever its list
         * is non-null, even if empty, so its add button and empty hint stay reachable. Match and
         * TV sections appear only when non-empty. Example: 2 teams, an empty match list and 1
         * program give the items [team, TV], so getItemCount is 2.
         */
        fun updateDate(response: ProfileNotificationResponse) {
            items.clear()

            response.followedTeamNotifications?.let {
                items.add(TeamNotificationData(it))
            }

            response.followedMatchNotifications?.takeIf{it.isEmpty().not()}?.let {
                items.add(MatchNotificationData(it))
            }

            response.followedTodayInTvNotifications?.takeIf { it.isEmpty().not() }?.let {
                items.add(TvNotificationData(it))
            }

            notifyDataSetChanged()
        }

        /**
         * Wraps a list so that one outer row carries the whole section; the nested adapter unpacks
         * it again.
         */
        inner class TeamNotificationData(val teams: List<TeamNotfication>): RecyclerViewItemData

        inner class MatchNotificationData(val matches: List<MatchNotfication>): RecyclerViewItemData

        inner class TvNotificationData(val programs: List<TodayOnTvNotification>): RecyclerViewItemData

        /**
         * Team card: an add button, an empty-state hint and a nested list of followed teams.
         */
        inner class TeamNotificationViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

            val rvTeamNotification = itemView.findViewById<RecyclerView>(com.sysabex.gollercepte1903.R.id.rvTeamNotification)
            val tvInfo = itemView.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvInfo)
            val btnAddNotification = itemView.findViewById<Button>(com.sysabex.gollercepte1903.R.id.btnAddNotification)

            fun bindTo(data: RecyclerViewItemData) {
                val item = data as? TeamNotificationData ?: return

                // The button is disabled for 500 ms after a tap so that a quick second tap cannot
                // start the country selection screen twice.
                btnAddNotification.setOnClickListener { view ->
                    view.isEnabled = false
                    callbacks.onAddNotificationClick()

                    Handler().postDelayed({
                        view.isEnabled = true
                    },500)
                }

                // The hint shows only when the team list is empty, beside a nested list that then
                // has no rows.
                tvInfo.visibility = if(item.teams.isEmpty()) View.VISIBLE else View.GONE

                // A fresh layout manager and nested adapter are created on every bind, so a
                // recycled card always shows the current list.
                rvTeamNotification.apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    adapter = NotificationSettingsRVAdapter.NotificationRVAdapter(data, callbacks)
                }
            }
        }

        inner class MatchNotificationViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

            val tvNotificationCardTitle = itemView.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvNotificationCardTitle)
            val rvOtherNotification = itemView.findViewById<RecyclerView>(com.sysabex.gollercepte1903.R.id.rvOtherNotification)

            fun bindTo(data: RecyclerViewItemData) {
                if(data !is MatchNotificationData) return

                // The title is set here because the card layout is shared with the TV section.
                tvNotificationCardTitle.text = "MAÇ BİLDİRİMLERİ"

                rvOtherNotification.apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    adapter = NotificationSettingsRVAdapter.NotificationRVAdapter(data, callbacks)
                }
            }
        }

        inner class TvNotificationViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

            val tvNotificationCardTitle = itemView.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvNotificationCardTitle)
            val rvOtherNotification = itemView.findViewById<RecyclerView>(com.sysabex.gollercepte1903.R.id.rvOtherNotification)

            fun bindTo(data: RecyclerViewItemData) {
                if(data !is TvNotificationData) return

                tvNotificationCardTitle.text = "PROGRAM BİLDİRİMLERİ"

                rvOtherNotification.apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    adapter = NotificationSettingsRVAdapter.NotificationRVAdapter(data, callbacks)
                }
            }
        }

        /**
         * Nested list for one section. It picks its row holder from the wrapper type, not from a
         * view type, because getItemViewType is not overridden and every row has the default type.
         */
        class NotificationRVAdapter(
            val data: RecyclerViewItemData,
            val callbacks: Callbacks
        ): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            /**
             * Assigned in init for the three wrapper types. Any other data leaves it unset, and
             * getItemCount would then throw.
             */
            private lateinit var items: List<Any>

            init {
                when(data) {
                    is NotificationSettingsRVAdapter.TeamNotificationData -> items = data.teams

                    is NotificationSettingsRVAdapter.MatchNotificationData -> items = data.matches

                    is NotificationSettingsRVAdapter.TvNotificationData -> items = data.programs
                }
            }

            override fun getItemCount(): Int {
                return items.size
            }

            /**
             * Rows are read from the wrapper by position, so they match items, which is the same
             * list.
             */
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                when(holder) {
                    is NotificationSettingsRVAdapter.NotificationRVAdapter.TeamViewHolder -> holder.bindTo((data as NotificationSettingsRVAdapter.TeamNotificationData).teams[position])

                    is NotificationSettingsRVAdapter.NotificationRVAdapter.MatchViewHolder -> holder.bindTo((data as NotificationSettingsRVAdapter.MatchNotificationData).matches[position])

                    is NotificationSettingsRVAdapter.NotificationRVAdapter.TvViewHolder -> holder.bindTo((data as NotificationSettingsRVAdapter.TvNotificationData).programs[position])

                    else -> throw RuntimeException("Unknown view holder!")
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                when(data) {
                    is NotificationSettingsRVAdapter.TeamNotificationData -> return TeamViewHolder(parent.getInflater().inflate(com.sysabex.gollercepte1903.R.layout.item_team_notification, parent, false)
                    )

                    is NotificationSettingsRVAdapter.MatchNotificationData -> return MatchViewHolder(parent.getInflater().inflate(com.sysabex.gollercepte1903.R.layout.item_other_notification, parent, false)
                    )

                    is NotificationSettingsRVAdapter.TvNotificationData -> return TvViewHolder(parent.getInflater().inflate(com.sysabex.gollercepte1903.R.layout.item_other_notification, parent, false)
                    )

                    else -> throw RuntimeException("Unknown view holder type!")
                }
            }

            inner class TeamViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

                val tvTeamName = itemView.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvTeamName)
                val imgTeamLogo = itemView.findViewById<ImageView>(com.sysabex.gollercepte1903.R.id.imgTeamLogo)
                val imgSettings = itemView.findViewById<ImageView>(com.sysabex.gollercepte1903.R.id.imgSettings)

                @SuppressLint("RestrictedApi")
                fun bindTo(team: TeamNotfication) {
                    tvTeamName.text = team.name

                    // The default uniform drawable is shown if the logo fails to load.
                    val options = RequestOptions().error (com.sysabex.resourcemodule.R.drawable.default_uniform)

                    imgTeamLogo.loadWithGlide(team.formationImageUrl, options)

                    // Each tap on the settings icon builds and shows a new popup with delete and
                    // edit entries.
                    imgSettings.setOnClickListener { view ->
                        PopupMenu(itemView.context, view).apply {
                            setOnMenuItemClickListener { item: MenuItem ->
                                when (item.itemId) {
                                    com.sysabex.resourcemodule.R.id.delete -> {
                                        // Removal tag for a team: for teamId "42" this gives
                                        // "1_42_".
                                        val str: String = "1_" + team.teamId + "_"
                                        callbacks.onTeamNotificationRemoveClick(str)
                                    }

                                    com.sysabex.resourcemodule.R.id.edit -> {
                                        callbacks.onTeamNotificationEditClick(team)
                                    }
                                }

                                // Returning true marks every click in the menu as handled,
                                // including ids not listed above.
                                return@setOnMenuItemClickListener true
                            }
                            gravity = Gravity.END
                            menuInflater.inflate(com.sysabex.resourcemodule.R.menu.notification_edit, menu)
                            // The user's own team cannot be removed from notifications
                            if(team.teamId == GollerCepteBaseApp.getInstance().globals.teamId.toString()){
                                menu.findItem(com.sysabex.resourcemodule.R.id.delete).isVisible = false
                            }
                            show()
                        }
                    }
                }
            }

            inner class MatchViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

                val tvNotificationLay = itemView.findViewById<LinearLayout>(com.sysabex.gollercepte1903.R.id.tvNotificationLay)
                val tvNotificationName = itemView.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvNotificationName)
                val tvNotificationDate = itemView.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvNotificationDate)
                val imgBell = itemView.findViewById<ImageView>(com.sysabex.gollercepte1903.R.id.imgBell)

                fun bindTo(match: MatchNotfication) {
                    // Keeps the text before the first "T" and reformats it from yyyy-MM-dd to the
                    // "dd MMM." pattern. A value without a "T" is passed through whole.
                    tvNotificationDate.text = match.matchDate.split("T".toRegex()).toTypedArray().get(
                        0
                    ).reformatDateString("yyyy-MM-dd", "dd MMM.")

                    tvNotificationName.text = match.name

                    // The activated bell shows that the match is subscribed; tapping it asks for
                    // removal.
                    imgBell.isActivated = true
                    imgBell.tag = match.matchId
                    imgBell.setOnClickListener { view ->
                        val str: String = "_" + match.matchId + "_"
                        callbacks.onMatchNotificationRemoveClick(str)
                    }

                    // Tapping the row opens the match details through getMatchDetails.
                    tvNotificationLay.setOnClickListener { view ->
                        callbacks.onMatchItemClick(match.matchId)
                    }
                }
            }

            inner class TvViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

                val tvNotificationName = itemView.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvNotificationName)
                val tvNotificationDate = itemView.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvNotificationDate)
                val tvNotificationDetail = itemView.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvNotificationDetail)
                val imgBell = itemView.findViewById<ImageView>(com.sysabex.gollercepte1903.R.id.imgBell)

                fun bindTo(program: TodayOnTvNotification) {

                    // The date is parsed the same way as in MatchViewHolder.
                    tvNotificationDate.text = program.rawDate.split("T".toRegex())
                        .toTypedArray().get(0).reformatDateString("yyyy-MM-dd", "dd MMM.")
                    tvNotificationName.text = program.name
                    // Made visible explicitly because MatchViewHolder, which shares this layout,
                    // never sets this view.
                    tvNotificationDetail.visibility = View.VISIBLE
                    tvNotificationDetail.text = program.channel

                    imgBell.isActivated = true
                    imgBell.tag = program.todayInTvId
                    imgBell.setOnClickListener { view ->
                        val str: String = "3_" + program.todayInTvId
                        callbacks.onTvNotificationRemoveClick(str)
                    }
                }
            }

            /**
             * Implemented by the fragment in onViewCreated. The remove methods receive the tag
             * strings built by the row holders, and onMatchItemClick may receive a null id.
             */
            interface Callbacks {
                fun onTeamNotificationRemoveClick(id: String)
                fun onTeamNotificationEditClick(team: TeamNotfication)
                fun onMatchNotificationRemoveClick(id: String)
                fun onTvNotificationRemoveClick(id: String)
                fun onMatchItemClick(matchId: String?)
                fun onAddNotificationClick()
            }
        }
    }
}
