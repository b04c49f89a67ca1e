/*
 * Shows every known news source in a list, each with a switch, and keeps the user's chosen sources
 * in encrypted preferences. The known sources and the saved choice are read on view creation; when
 * no choice has been saved, all sources start selected. Each switch click adds or removes its
 * source in selectedSources and writes the whole list back.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.gson.reflect.TypeToken
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.sysabex.gollercepte.viewmodel.NewsViewModel
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.getInflater
import com.sysabex.utils.obtainViewModel

class NewsSourceSelectionFragment : BaseFragment() {

    /**
     * Set in onViewCreated before the adapter exists, so bind and the click listener can rely on
     * it.
     */
    lateinit var selectedSources: ArrayList<String>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_news_source_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vm = obtainViewModel(NewsViewModel::class.java)
        // The "[]" default yields an empty list, so no rows show when no sources are stored.
        val rssSources: ArrayList<String> = PrefsEncrypted.getJson(
            KEY_RSS_SOURCE_NEWS,
            "[]",
            object : TypeToken<ArrayList<String>>() {}.type
        )
        var savedSources: ArrayList<String>? = PrefsEncrypted.getJson(
            KEY_RSS_SOURCE_SETTINGS,
            null,
            object : TypeToken<ArrayList<String>>() {}.type
        )
        // Nothing saved yet: every source starts selected
        if (savedSources == null) {
            savedSources = arrayListOf()
            for (source in rssSources) {
                savedSources.add(source)
            }
        }
        // Shares the same list object, so clicks change the very list that gets saved.
        selectedSources = savedSources
        // Uses natural String order, which puts uppercase before lowercase. For example, [C,
        // SPORX, A] becomes [A, C, SPORX], and the step below turns it into [SPORX, A, C].
        rssSources.sort()
        // SPORX is always listed first
        if (rssSources.contains("SPORX")) {
            rssSources.remove("SPORX")
            rssSources.add(0, "SPORX")
        }
        requireView().findViewById<RecyclerView>(com.weltato.sysabexGollerCepte.R.id.list).apply {
            adapter = object : RecyclerView.Adapter<Holder>() {
                override fun getItemCount() = rssSources.size
                override fun onBindViewHolder(holder: Holder, position: Int) =
                    holder.bind(rssSources[position])

                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): Holder =
                    Holder(
                        parent.getInflater().inflate(
                            R.layout.item_news_source_title,
                            parent,
                            false
                        )
                    )
            }
        }
    }

    /**
     * Inner so that bind can read the fragment's selectedSources.
     */
    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {

        fun bind(sourceTitle: String) {
            with(itemView) {
                findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.tvNewsSourceTitle).text = sourceTitle
                findViewById<SwitchMaterial>(com.weltato.sysabexGollerCepte.R.id.switchNewsSource).run {
                    // The title stored as the tag tells the shared listener which source was
                    // toggled.
                    setOnClickListener(switchClickListener)
                    tag = sourceTitle
                    // Set on every bind, because recycled holders would otherwise keep the checked
                    // state of an earlier row.
                    isChecked = selectedSources.contains(sourceTitle)
                }
            }
        }

    }

    val switchClickListener = View.OnClickListener {
        if (it == null || it !is SwitchMaterial) return@OnClickListener
        val tag = it.tag
        if (tag is String) {
            // The switch has already toggled, so isChecked holds the new state.
            if (it.isChecked) {
                selectedSources.add(tag)
            } else {
                selectedSources.remove(tag)
            }
        }
        // The full list is written each time, so the first click also saves the all-selected
        // default.
        PrefsEncrypted.putJson(KEY_RSS_SOURCE_SETTINGS, selectedSources)
    }

    companion object {
        const val KEY_RSS_SOURCE_SETTINGS = "rssSourceSettings2"
        const val KEY_RSS_SOURCE_NEWS = "rssSourceNews2"
    }
}
