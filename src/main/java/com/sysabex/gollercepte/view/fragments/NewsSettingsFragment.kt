/*
 * Lets the user pick which teams' news to follow using five switches, and keeps the choice as a
 * JSON list of tag strings in encrypted preferences. On view creation the saved list is loaded,
 * and the switches are tagged and checked to match it. The app's own team switch is then forced on
 * and locked. Each click updates the in-memory list, writes it back at once and raises a changed
 * flag. Entering and leaving the screen each send an analytics event that carries the current list
 * joined with dashes.
 */
package com.sysabex.gollercepte.view.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch

import com.google.gson.reflect.TypeToken
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.sysabex.utils.FirebaseEventHelper
import com.sysabex.utils.sendEventWithExtraBundle

import java.util.Locale

class NewsSettingsFragment : BaseFragment(), View.OnClickListener {



    /**
     * Tag strings of the checked switches; onViewCreated replaces it with the saved list, and
     * onClick changes it in place.
     */
    private var selectedTeams = arrayListOf<String>()

    companion object {
        const val KEY_NEWS_SETTINGS = "newsSettings"

        @JvmStatic
        fun newInstance(): NewsSettingsFragment {
            return NewsSettingsFragment()
        }
    }

    override fun onFailCreate(isOK: Boolean) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.fragment_news_settings, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        sendEvent(requireContext(), FirebaseEventHelper.EventType.NEWS_SETTINGS_EXIT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null result (nothing saved) keeps the empty list, so no switch starts checked except
        // the locked default one.
        selectedTeams = PrefsEncrypted.getJson(
            KEY_NEWS_SETTINGS,
            null,
            object : TypeToken<ArrayList<String>>() {}.type
        ) ?: selectedTeams
        sendEvent(requireContext(), FirebaseEventHelper.EventType.NEWS_SETTINGS_ENTER)
        // initSwitches must run first, because it assigns the tags that initDefaultOpenSwitch uses
        // to find the switch.
        initSwitches(selectedTeams)
        initDefaultOpenSwitch()
    }

    private fun initDefaultOpenSwitch() {
        val defaultTeam = GollerCepteBaseApp.getInstance().globals.teamNameShort.lowercase(Locale.getDefault())
        val switchToBeOpen: Switch?
        if (defaultTeam == "gc") {
            switchToBeOpen = requireView().findViewById<Switch>(R.id.switchNewsOther)
        } else {
            switchToBeOpen = view?.findViewWithTag<Switch>(defaultTeam)
        }

        // Checked and disabled so the user cannot turn this one off; its tag is not added to
        // selectedTeams here.
        switchToBeOpen?.apply {
            isChecked = true
            isEnabled = false
        }
    }

    private fun initSwitches(selectedNews: ArrayList<String>) {
        requireView().findViewById<Switch>(R.id.switchNewsBJK).apply {
            tag = "bjk"
            setOnClickListener(this@NewsSettingsFragment)
        }
        requireView().findViewById<Switch>(R.id.switchNewsFB).apply {
            tag = "fb"
            setOnClickListener(this@NewsSettingsFragment)
        }
        requireView().findViewById<Switch>(R.id.switchNewsGS).apply {
            tag = "gs"
            setOnClickListener(this@NewsSettingsFragment)
        }
        requireView().findViewById<Switch>(R.id.switchNewsTS).apply {
            tag = "ts"
            setOnClickListener(this@NewsSettingsFragment)
        }
        requireView().findViewById<Switch>(R.id.switchNewsOther).apply {
            tag = "general"
            setOnClickListener(this@NewsSettingsFragment)
        }
        // Saved tags that match no switch are skipped by the null-safe call.
        for (teamName in selectedNews) {
            view?.findViewWithTag<Switch>(teamName)?.isChecked = true
        }
    }


    private fun sendEvent(context: Context, eventType: FirebaseEventHelper.EventType) {
        val firebaseEventBundle = Bundle()

        firebaseEventBundle.putString("eventValue", "0")
        firebaseEventBundle.putString("pageType", "Profil/Bildirim")

        val teams = StringBuilder()

        // Joins the teams with dashes: for example, [bjk, gs] gives "bjk-gs", and an empty list
        // gives an empty string.
        for ((index, element) in selectedTeams.withIndex()) {
            if (index != selectedTeams.lastIndex) {
                teams.append("$element-")
            } else {
                teams.append(element)
            }
        }

        firebaseEventBundle.putString("selectedTeams",teams.toString())

        context.sendEventWithExtraBundle(eventType, firebaseEventBundle, "GAEvent")
    }


    override fun onClick(v: View?) {
        if (v == null) return
        if (v !is Switch) return
        val tag = v.tag
        if (tag is String) {
            // A Switch toggles before its click listener runs, so isChecked already holds the new
            // state.
            if (v.isChecked) {
                selectedTeams.add(tag)
            } else {
                selectedTeams.remove(tag)
            }
        }
        // Saved on every click, even when the tag is not a String.
        PrefsEncrypted.putJson(KEY_NEWS_SETTINGS, selectedTeams)
        PrefsEncrypted.putBoolean("keyMultipleTeamSettingsChanged", true)
    }

}
