/*
 * Shows the teams the user follows for upcoming matches, keeping their ids as a JSON string list
 * in PrefsEncrypted under KEY_UPCOMING_TEAMS. After the view is created, getAndShowSavedTeams
 * reads those ids, sends them to ProfileService to get team details, and fills the RecyclerView
 * with the sorted result. The add button opens CountrySelection for a result, and a RESULT_OK
 * return reloads the list. Removing a team from the adapter's popup menu rewrites the stored list
 * and runs the same load again, so the stored ids are the only state the screen depends on.
 */
package com.sysabex.gollercepte.view.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import com.google.gson.reflect.TypeToken
import com.weltato.sysabexGollerCepte.CountrySelection
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.weltato.sysabexGollerCepte.fonttextview.LatoBoldTextView
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.profile.ProfileNotificationResponse
import com.weltato.sysabexGollerCepte.network.services.profile.ProfileNotificationResquest
import com.weltato.sysabexGollerCepte.network.services.profile.ProfileService
import com.weltato.sysabexGollerCepte.network.services.profile.TeamNotfication
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.sysabex.utils.getInflater
import com.sysabex.utils.loadWithGlide

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpcomingTeamSettingsFragment : Fragment() {

    /**
     * The same value is passed to setShowProgresses and dismissProgresses, so each dismiss matches
     * the show started in fetchRegisteredTagDetails.
     */
    val fetchRegisteredTagDetailsMerger = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.item_team_notification_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rvTeamNotification)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        // The button's text is set here in code, which replaces any text the layout gives it.
        requireView().findViewById<MaterialButton>(R.id.btnAddNotification)?.apply {
            text = "Gelecek maç için takım ekle"
            setOnClickListener {
                // The button is disabled and turned back on 500 ms later, so taps inside that
                // window cannot start a second CountrySelection.
                isEnabled = false
                // This preference is set to true before every launch of the selection screen.
                PrefsEncrypted.putBoolean(FLAG_SELECT_UPCOMING_TEAM, true)
                val intent = Intent(context, CountrySelection::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    // Adds CLEAR_TOP to SINGLE_TOP rather than replacing it, so the intent carries
                    // both flags.
                    flags = flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                this@UpcomingTeamSettingsFragment.startActivityForResult(intent, REQUEST_CODE_COUNTRY_SELECTION)
                Handler().postDelayed({
                    isEnabled = true
                }, 500)
            }
        }

        requireView().findViewById<LatoBoldTextView?>(R.id.tvCardTitle)?.text = "TAKIM AYARLARI"
        requireView().findViewById<TextView?>(R.id.tvInfo)?.text = "Maçlarını takip etmek istediğiniz takımları ekleyebilirsiniz."

        // Loads the saved teams every time the view is created, so a recreated view shows the
        // current stored list.
        getAndShowSavedTeams()
    }

    /**
     * Builds a new adapter from each server response, and its remove callback reloads the list
     * through getAndShowSavedTeams.
     */
    private fun initViews(teams: List<TeamNotfication>) {
        requireView().findViewById<RecyclerView?>(R.id.rvTeamNotification)?.apply {
            adapter = NotificationSettingsRVAdapter(teams, object : NotificationSettingsRVAdapter.Callbacks {
                override fun onTeamRemoveClick(id: String) {
                    PrefsEncrypted.getJson<ArrayList<String>>(
                        KEY_UPCOMING_TEAMS,
                        null,
                        object: TypeToken<ArrayList<String>>() {}.type
                    ).run {
                        // Reads the stored ids, removes the id as a string and writes the list
                        // back. If the id is not in the list, an unchanged list is saved.
                        this.remove(id)
                        PrefsEncrypted.putJson(KEY_UPCOMING_TEAMS, this)
                    }
                    getAndShowSavedTeams()
                }
            })
        }
    }

    /**
     * The stored ids decide both whether the info text shows and whether a network request is
     * made.
     */
    private fun getAndShowSavedTeams() {
        val teamIds = PrefsEncrypted.getJson<ArrayList<String>?>(
            KEY_UPCOMING_TEAMS,
            null,
            object: TypeToken<ArrayList<String>>() {}.type
        )
        (requireView().findViewById<TextView>(R.id.tvInfo))?.apply {
            // The info text shows only when no ids are stored. It is visible for both null and [],
            // and hidden for ["7"].
            visibility = if (teamIds.isNullOrEmpty()) View.VISIBLE else View.GONE

        }
        // An empty but non-null list still starts a request, while null skips it and leaves the
        // last adapter in place.
        if (teamIds != null) fetchRegisteredTagDetails(teamIds)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only for this screen's request code and a RESULT_OK result. A cancel leaves the
        // list as it is.
        if (requestCode == REQUEST_CODE_COUNTRY_SELECTION && resultCode == Activity.RESULT_OK) {
            getAndShowSavedTeams()
        }
    }

    /**
     * Binds team rows and passes remove taps to the fragment through Callbacks. The list given to
     * the constructor is fixed for the life of the adapter.
     */
    class NotificationSettingsRVAdapter(
        val teams: List<TeamNotfication>,
        val callbacks: Callbacks
    ) :
        RecyclerView.Adapter<NotificationSettingsRVAdapter.TeamViewHolder>() {

        interface Callbacks {
            fun onTeamRemoveClick(id: String)
        }

        override fun getItemCount() = teams.size

        override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {
            holder.bindTo(teams[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder =
            TeamViewHolder(
                parent.getInflater().inflate(
                    R.layout.item_team_notification,
                    parent,
                    false
                )
            )

        inner class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val imgTeamLogo: ImageView = itemView.findViewById(R.id.imgTeamLogo)
            val tvTeamName: TextView = itemView.findViewById(R.id.tvTeamName)
            val imgSettings: ImageView = itemView.findViewById(R.id.imgSettings)

            fun bindTo(team: TeamNotfication) {
                tvTeamName.text = team.name
                imgTeamLogo.loadWithGlide(
                    url = team.formationImageUrl,
                    requestOptions = RequestOptions().error(R.drawable.default_uniform)
                )

                imgSettings.setOnClickListener {
                    // A new popup is built on each tap, so the delete check below always uses the
                    // current global team id.
                    val notificationSettings = PopupMenu(itemView.context, it)

                    notificationSettings.setOnMenuItemClickListener {
                        when (it.itemId) {
                            R.id.delete ->
                                notificationSettings.let {
                                    callbacks.onTeamRemoveClick(team.teamId.toString())
                                }
                        }
                        // Returns true for any menu item, so every click counts as handled.
                        true
                    }
                    notificationSettings.gravity = Gravity.END
                    notificationSettings.menuInflater.inflate(
                        R.menu.notification_edit,
                        notificationSettings.menu
                    )

                    // The favourite team, or the default team when none is set, cannot be removed
                    if (team.teamId == GollerCepteBaseApp.getInstance().globals.teamId.toString() || ("0" == GollerCepteBaseApp.getInstance().globals.teamId.toString() && "142" == team.teamId)) {
                        notificationSettings.menu.findItem(R.id.delete).isVisible = false
                    }

                    // Edit is always hidden, so the menu offers at most Delete.
                    notificationSettings.menu.findItem(R.id.edit).isVisible = false

                    notificationSettings.show()
                }
            }
        }
    }

    /**
     * Shows a progress indicator, requests details for the given ids and dismisses the indicator
     * on both success and failure.
     */
    private fun fetchRegisteredTagDetails(teamIds: ArrayList<String>) {
        (activity as BaseActivity).setShowProgresses(
            fetchRegisteredTagDetailsMerger
        )

        val request = ProfileNotificationResquest.Builder()
            .setTeamIdList(teamIds).build()
        val profileService = ServiceGenerator.createService(
            ProfileService::class.java
        )
        profileService.getPushRegisteredElementsInfo(request)
            .enqueue(object : Callback<ProfileNotificationResponse> {
                override fun onFailure(call: Call<ProfileNotificationResponse>, t: Throwable) {
                    // activity is checked for null because the fragment may be detached when the
                    // callback runs.
                    activity?.let {
                        (it as BaseActivity).dismissProgresses(
                            fetchRegisteredTagDetailsMerger
                        )
                    }

                }

                override fun onResponse(
                    call: Call<ProfileNotificationResponse>,
                    response: Response<ProfileNotificationResponse>
                ) {
                    response.body()?.let { body ->
                        body.followedTeamNotifications?.let {
                            if (it.isNullOrEmpty()) null
                            else{
                                return@let it
                            }
                        }?.sortBy { item -> item.name }
                    }
                    // Needs a successful response, a body and a live view, because initViews calls
                    // requireView, which throws once the view is destroyed.
                    if (response.isSuccessful && response.body() != null && view != null) {
                        initViews(response.body()!!.followedTeamNotifications)
                    }

                    activity?.let {
                        (it as BaseActivity).dismissProgresses(
                            fetchRegisteredTagDetailsMerger
                        )
                    }
                }

            })
    }

    companion object {
        fun newInstance() = UpcomingTeamSettingsFragment()

        const val KEY_UPCOMING_TEAMS = "keyUpcomingTeams"
        const val FLAG_SELECT_UPCOMING_TEAM = "flagUpcomingTeam"
        /**
         * Request code that onActivityResult checks before it reloads the list.
         */
        const val REQUEST_CODE_COUNTRY_SELECTION = 12
    }
}
