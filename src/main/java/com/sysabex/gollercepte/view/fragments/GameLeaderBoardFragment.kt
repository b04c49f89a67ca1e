/*
 * Lists a game's top scores, fed from the activity's game view model. The model is fetched before
 * inflation, the list is observed for the view's lifetime, and getLeaderBoard then asks for the
 * data.
 */
package com.sysabex.gollercepte.view.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sysabex.gollercepte.view.adapters.GameLeaderBoardAdapter
import com.sysabex.gollercepte1903.R

/**
 * The best players of the selected game.
 */
class GameLeaderBoardFragment : GameBaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must run before onViewCreated reads mGameViewModel. While that stays null, nothing is
        // observed or requested.
        obtainViewModelFromActivity()
        return inflater.inflate(R.layout.game_leader_board, container, false)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = GameLeaderBoardAdapter(emptyList())
        view.findViewById<RecyclerView>(R.id.list).adapter = adapter
        mGameViewModel?.liveLeaderBoard?.observe(viewLifecycleOwner) {
            // Only the first entry's topGameScores are shown. An empty answer or a missing list
            // clears the rows.
            adapter.list = it.firstOrNull()?.topGameScores.orEmpty()
            adapter.notifyDataSetChanged()
        }
        mGameViewModel?.getLeaderBoard()
    }
}
