/*
 * Shows a bottom sheet where the user picks which push-notification event types to follow for a
 * match or team, then saves them as push tags. onViewCreated runs initValues, which reads the
 * arguments, builds the preselected code list and the title, wires the save button, and then
 * starts fetchEventTypes. That request fills the grid through NotificationTypeAdapter, which
 * shares the selection list with the fragment, so card taps change the same list that
 * registerObsalio reads on save. Saving either removes the event's tag or splits the server events
 * into tags to add and to remove, and then dismisses after a short delay.
 */
package com.sysabex.gollercepte.view.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.adapter.AppBaseAdapter
import com.weltato.sysabexGollerCepte.component.exception.NullContextException
import com.weltato.sysabexGollerCepte.fonttextview.LatoBoldTextView
import com.weltato.sysabexGollerCepte.fonttextview.LatoRegularTextView
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.weltato.sysabexGollerCepte.network.services.pushnotification.PushEventType
import com.weltato.sysabexGollerCepte.network.services.pushnotification.PushNotificationService
import com.weltato.sysabexGollerCepte.utils.ActivityUtils
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.sysabex.gollercepte.viewmodel.PushViewModel
import com.sysabex.widget.NestedGridView

import java.util.ArrayList
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationRegisterFragment : BottomSheetDialogFragment() {
    /**
     * Set from the "match" argument; its matchId is the first source of eventId.
     */
    private var match: DailyMatch? = null
    private var eventType: String? = null
    private var title: String? = null
    private var mPushViewModel: PushViewModel? = null
    /**
     * Codes the user deselected in the grid: a code is added on deselect and taken out again on
     * reselect.
     */
    internal val willBeRemoved: ArrayList<Int> = ArrayList()
    var notificationTypeAdapter: NotificationTypeAdapter? = null
    /**
     * Codes currently selected. The fragment and the adapter hold this same list instance, so both
     * see each toggle.
     */
    private var selectedEventsToRegister: ArrayList<Int>? = null
    /**
     * Stays null until a successful, non-empty response arrives; until then, saving does nothing
     * except re-enable the grid.
     */
    private var pushEventsFromServer: List<PushEventType>? = null
    /**
     * When this equals "push" (case-insensitive), eventId is replaced by the global team id.
     */
    private var from = ""
    /**
     * Becomes 1 for an "team" event type and 2 for any other non-empty type; it stays 1 when no
     * type is passed. getInstance passes "match", so it yields 2.
     */
    private var eventTypeInt = 1
    /**
     * Overwritten in order: match id, then the "eventId" argument, then the global team id when
     * from is "push". The last one that applies wins.
     */
    private var eventId = ""
    private var events: ArrayList<String>? = null
    /**
     * When true, removing the tag shows no toast.
     */
    private var isWelcome = false


    /**
     * Runs asynchronously; the adapter is only built if the response has a body with non-empty
     * data.
     */
    private fun fetchEventTypes() {
        ServiceGenerator.createService(PushNotificationService::class.java).pushEventTypes.enqueue(object : Callback<BaseResponse<List<PushEventType>>> {
            override fun onResponse(call: Call<BaseResponse<List<PushEventType>>>, response: Response<BaseResponse<List<PushEventType>>>) {

                // Stops if the fragment has been detached by the time the response arrives.
                if (context == null) return

                if (response.isSuccessful && response.body() != null) {
                    if (!Validate.isNullOrEmpty(response.body()!!.data)) {
                        pushEventsFromServer = response.body()!!.data
                        // Nothing preselected yet: fall back to the server's default-open events
                        if (selectedEventsToRegister == null || selectedEventsToRegister!!.isEmpty()) {
                            selectedEventsToRegister = ArrayList()
                            for (event in pushEventsFromServer!!) {
                                if (event.defaultOpen) {
                                    selectedEventsToRegister!!.add(event.code)
                                }
                            }
                        }
                        activity?.let {
                            // The adapter gets the same list instance as selectedEventsToRegister,
                            // so toggles in the grid change the list that registerObsalio reads on
                            // save.
                            notificationTypeAdapter = NotificationTypeAdapter(it, pushEventsFromServer!!.toTypedArray(), selectedEventsToRegister!!)
                            view!!.findViewById<NestedGridView>(R.id.ns_list).adapter = notificationTypeAdapter
                        }
                    }
                }
            }

            // A failed request is ignored, so the grid stays empty and saving does nothing.
            override fun onFailure(call: Call<BaseResponse<List<PushEventType>>>, t: Throwable) {

            }
        })
    }

    /**
     * Reads only the fragment arguments; the parameter is not used. Needs the view to exist, so it
     * must run after onCreateView.
     */
    private fun initValues(savedInstanceState: Bundle?) {

        // With no arguments, every key check below fails and the defaults stay.
        val arguments = arguments ?: Bundle()
        if (arguments.containsKey("match")) {
            // The "match" entry must hold a DailyMatch, or this cast throws.
            match = arguments.getSerializable("match") as DailyMatch
            eventId = match?.matchId.toString()
        }

        if (arguments.containsKey("title")) {
            title = arguments.getString("title")
        }

        if (arguments.containsKey("eventtype")) {
            eventType = arguments.getString("eventtype")
        }

        if (arguments.containsKey("from")) {
            from = arguments.getString("from").toString()
        }
        if (arguments.containsKey("eventId")) {
            eventId = arguments.getLong("eventId").toString()
        }
        if (arguments.containsKey("isWelcome")) {
            isWelcome = arguments.getBoolean("isWelcome")
        }
        // Starts empty on each call, then collects codes from the "events" argument and from the
        // activity's stored tags for this match.
        selectedEventsToRegister = ArrayList()
        if (arguments.containsKey("events") && arguments.getSerializable("events") != null) {
            // Each string must parse as an Int; otherwise toInt throws a NumberFormatException.
            events = arguments.getStringArrayList("events")
            events!!.forEach {
                selectedEventsToRegister!!.add(it.toInt())
            }
        }

        val activity = requireActivity()
        if (activity is MatchDetailActivity) {
            // Only MatchDetailActivity supplies already-registered tags, looked up by this match's
            // id.
            activity.registeredMatchTags?.get(match?.matchId)?.forEach {
                selectedEventsToRegister?.add(it.toInt())
            }
        }

        if (!Validate.isNullOrEmpty(eventType)) {
            eventTypeInt = if (eventType.equals("team", ignoreCase = true)) 1 else 2
        }
        if ("push".equals(from, ignoreCase = true)) {
            eventId = GollerCepteBaseApp.getInstance().globals.teamId.toString()
        }
        // The title is uppercased with the default locale and gets a fixed suffix. For example,
        // "A-B" becomes "A-B BİLDİRİM AYARLARI".
        val notificationTitle = title?.uppercase(Locale.getDefault()) + " BİLDİRİM AYARLARI"
        view!!.findViewById<LatoBoldTextView>(R.id.notification_title).text = notificationTitle
        view!!.findViewById<AppCompatButton>(R.id.save_notification).setOnClickListener {
            registerObsalio()
        }
        mPushViewModel = ViewModelFactory.getInstance().create(PushViewModel::class.java)
        // Runs last, so the callback's default-open fallback only applies when neither the
        // arguments nor the activity preselected anything.
        fetchEventTypes()
    }

    /**
     * After 600 ms on a Handler bound to the calling thread's looper, this tells a
     * BaseNotificationDialogFragment parent about the save. It then refreshes the activity and
     * dismisses, allowing state loss in case state was already saved.
     */
    private fun invalidateResults() {
        Handler().postDelayed({
            if (this@NotificationRegisterFragment.parentFragment is BaseNotificationDialogFragment) {
                (parentFragment as BaseNotificationDialogFragment).onSaveClick()
            }
            updateActivity()
            dismissAllowingStateLoss()
        }, 600)
    }

    /**
     * Handles two cases once event types are loaded. With an empty selection, it removes the whole
     * tag for eventId. Otherwise it sends every server event either to be added or to be removed.
     * For example, server codes 1, 2, 3 with selection [2] give add [2] and remove [1, 3].
     */
    private fun registerObsalio() {


        if (!Validate.isNullOrEmpty(pushEventsFromServer) && (selectedEventsToRegister == null || selectedEventsToRegister!!.size == 0)) {
            PushNotificationManager.removeTag(activity, eventId)
            // An empty if-body: no toast is shown for welcome sheets, or when the sheet is for the
            // global team.
            if (isWelcome || (GollerCepteBaseApp.getInstance().globals.teamId.toString() == eventId))
            else ActivityUtils.showShortToast("Bildirim silindi!")
            invalidateResults()

        } else if (!Validate.isNullOrEmpty(pushEventsFromServer)) {

            val toBeAdd: ArrayList<PushEventType> = ArrayList()
            val toBeRemove: ArrayList<PushEventType> = ArrayList()
            for (event in pushEventsFromServer!!) {
                if (selectedEventsToRegister!!.contains(event.code)) toBeAdd.add(event)
                else toBeRemove.add(event)
            }

            // Both lists are turned into tags with the same type number and eventId, so the add
            // and remove lists cover the same event.
            PushNotificationManager.updateTags(activity, PushNotificationManager.convertEventsToPushTags(eventTypeInt.toString(), eventId, toBeAdd), PushNotificationManager.convertEventsToPushTags(eventTypeInt.toString(), eventId, toBeRemove))

            val act = requireActivity()
            // toBeAdd can be empty while the selection is not, when no selected code matches a
            // server code. In MatchDetailActivity that counts as cleared; elsewhere the toast
            // still appears.
            if (toBeAdd.isEmpty() && act is MatchDetailActivity) {
                act.onOnNotificationCleared()
            } else ActivityUtils.showToast("Bildirim Eklendi.")
            invalidateResults()

        }

        // Runs on every path, including when nothing is loaded, and undoes the disable set by a
        // card tap.
        view!!.findViewById<NestedGridView>(R.id.ns_list).isEnabled = true
    }


    /**
     * Only MatchDetailActivity is asked to reload its registered tags from remote.
     */
    private fun updateActivity() {
        if (activity != null) {
            val act = activity
            if (act is MatchDetailActivity) {
                act.fetchRegisteredPushTagsOnRemote()
            }
        }
    }

    /**
     * Cancelling skips saving, but still tells the parent and refreshes the activity. Instances
     * from getInstance are not cancelable.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (this@NotificationRegisterFragment.parentFragment is BaseNotificationDialogFragment) {
            (parentFragment as BaseNotificationDialogFragment).onBottomSheetCancel()
        }

        updateActivity()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)

        // Open the bottom sheet fully expanded
        dialog.setOnShowListener { dialog2 ->
            if (dialog2 == null) return@setOnShowListener
            val dialo = dialog2 as BottomSheetDialog
            // design_bottom_sheet is the Material container for the sheet content; forcing it to
            // expanded avoids the half-open peek state.
            val bottomSheetInternal = dialo.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            if (bottomSheetInternal != null) {
                BottomSheetBehavior.from(bottomSheetInternal).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        return dialog
    }


    override fun getTheme(): Int = R.style.BottomSheetDialogTheme


    /**
     * eventsToRegister is the fragment's selection list, not a copy, so changes here are what
     * registerObsalio saves.
     */
    inner class NotificationTypeAdapter @Throws(NullContextException::class) constructor(private val mContext: Context, private val data: Array<PushEventType>, internal var eventsToRegister: ArrayList<Int>) : AppBaseAdapter<PushEventType>(mContext, data) {

        /**
         * Besides styling, this color serves as the marker for an unselected cell in the click
         * handler.
         */
        private val notSelected: Int = Color.parseColor("#696969")
        private val selected: Int = ContextCompat.getColor(mContext, android.R.color.white)

        override fun getCount(): Int = data.size
        override fun getItem(position: Int): PushEventType = data[position]
        /**
         * The event code doubles as the row id.
         */
        override fun getItemId(position: Int): Long = getItem(position).code
            .toLong()

        override fun getView(position: Int, view_: View?, parent: ViewGroup): View {
            var view: View? = view_
            val holder: ViewHolder
            // Reuses a recycled cell and its ViewHolder when one exists; it only inflates a new
            // one when there is none.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.nd_notification_settings_item, null)
                holder = ViewHolder(view)
                view.tag = holder
            } else holder = view.tag as ViewHolder

            val item = getItem(position)

            // The icon is only loaded when the item has a URL.
            if (!Validate.isNullOrEmpty(item.iconURL)) GollerCepteBaseApp.getInstance().picasso.load(item.iconURL)
                .into(holder.icon)

            holder.text.text = item.description

            // Colors come from list membership, so notifyDataSetChanged redraws each cell from the
            // shared list.
            if (eventsToRegister.contains(item.code)) {
                holder.card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.team_theme_main_color))
                holder.text.setTextColor(selected)
                holder.icon.setColorFilter(ContextCompat.getColor(mContext, android.R.color.white))

            } else {
                holder.card.setCardBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white))
                holder.text.setTextColor(notSelected)
                holder.icon.colorFilter = null
            }

            // Toggle selection; the current text color tells the current state
            holder.card.setOnClickListener {

                val currentTextColor = holder.text.currentTextColor
                // A toggle needs both the text color and list membership to agree. If they
                // disagree, the list is left unchanged, but the grid is still refreshed and
                // disabled.
                if (currentTextColor == notSelected && !eventsToRegister.contains(item.code)) {
                    eventsToRegister.add(item.code)
                    willBeRemoved.remove(item.code)
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.team_theme_main_color))
                    holder.text.setTextColor(selected)

                } else if (currentTextColor == selected && eventsToRegister.contains(item.code)) {
                    eventsToRegister.remove(item.code)
                    willBeRemoved.add(item.code)
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white))
                    holder.text.setTextColor(notSelected)
                }
                // Redraws every cell so colors and the icon tint match the updated list; the
                // branches above do not tint the icon.
                notificationTypeAdapter?.notifyDataSetChanged()

                // The grid stays disabled after a toggle until registerObsalio re-enables it.
                this@NotificationRegisterFragment.view!!.findViewById<NestedGridView>(R.id.ns_list).isEnabled = false


            }

            return view!!
        }

        inner class ViewHolder(view: View) {
            internal var text: LatoRegularTextView = view.findViewById(R.id.ns_name)
            internal var icon: ImageView = view.findViewById(R.id.ns_icon)

            internal var card: CardView = view.findViewById(R.id.settings_card)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(
        R.layout.fragment_notification_bottom_sheet, container, false
    )


    /**
     * initValues is called here rather than in onCreateView because it looks up views through the
     * fragment's view, which is set only after onCreateView returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initValues(arguments)
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }

    companion object {

        private fun checkIfTagRegistered(matchId: String): Boolean {
            return PushNotificationManager.checkIfTagRegistered(matchId)
        }

        /**
         * Acts as a toggle. For a match that already has a tag, it removes the tag and reports a
         * save to the parent without showing the sheet; otherwise it opens the sheet as a child of
         * that fragment.
         */
        fun checkNotification(match: DailyMatch, fragment: BaseNotificationDialogFragment) {
            if (checkIfTagRegistered(match.matchId)) {
                PushNotificationManager.removeTag(fragment.activity, match.matchId)

                fragment.onSaveClick()
            } else {

                val fragmentElasticDialog = getInstance(match)
                fragmentElasticDialog.show(fragment.childFragmentManager, "no")
            }
        }

        /**
         * Builds a sheet for a match: type "match" gives eventTypeInt 2, and the title is
         * "home-away". It cannot be cancelled by outside touch or back.
         */
        fun getInstance(mMatchDetail: DailyMatch): NotificationRegisterFragment {
            val bundle = Bundle()
            bundle.putString("eventtype", "match")
            bundle.putString("title", mMatchDetail.homeTeam?.name + '-' + mMatchDetail.awayTeam?.name)
            bundle.putSerializable("match", mMatchDetail)
            val fragment = NotificationRegisterFragment()
            fragment.arguments = bundle
            fragment.isCancelable = false
            return fragment
        }
    }
}
