/*
 * Lists tournaments passed in the host activity's intent and returns the user's choice to the
 * caller. onCreate reads the list and a flag from the intent, and this must happen before
 * onViewCreated builds the RecyclerView adapter from those fields. When a row reports a choice
 * through the callback, its hash key, league name and short name go into a result intent, and the
 * activity finishes with RESULT_OK.
 */
package com.sysabex.gollercepte.view.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.network.services.fixture.tournamentsreponse.Tournament
import com.sysabex.gollercepte.view.adapters.LeaguesRVAdapter

class LeaguesFragment : Fragment() {

    /**
     * This stays null when the intent has no "leagues" extra, and the adapter then receives null.
     */
    private var data: ArrayList<Tournament>? = null
    /**
     * This is passed unchanged to the adapter and stays false when the intent lacks the extra.
     */
    private var includeStages: Boolean = false

    private fun handleIntent() {

        activity?.intent?.let {

            val retrievedData =
                it.getParcelableArrayListExtra<Tournament>("leagues")
            retrievedData?.let { data ->
                this.data = data
            }

            val seasonsAreIncluded = it.getBooleanExtra("seasonsIncluded", false)
            this.includeStages = seasonsAreIncluded

        }

    }

    private fun initList(){
        view?.let { mView ->
            mView.findViewById<RecyclerView>(R.id.rvLeagues)?.let {
                it.layoutManager = LinearLayoutManager(it.context,LinearLayoutManager.VERTICAL,false)
                it.adapter = LeaguesRVAdapter(data,includeStages,handleSeasonCallback)
                it.addItemDecoration(DividerItemDecoration(it.context,DividerItemDecoration.VERTICAL))
            }
        }
    }

    /**
     * This property is initialized during construction, even though it is declared below initList,
     * so it already exists when onViewCreated hands it to the adapter.
     */
    private val handleSeasonCallback : (hashKey: String, leagueName: String,shortName: String) -> Unit = { hashKey,leagueName,shortName ->
        val returnIntent = Intent()
        returnIntent.putExtra("season",hashKey)
        returnIntent.putExtra("leagueName",leagueName)
        returnIntent.putExtra("shortName",shortName)
        activity?.setResult(Activity.RESULT_OK,returnIntent)
        activity?.finish()
    }

   override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.fragment_leagues, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initList()
    }
}
