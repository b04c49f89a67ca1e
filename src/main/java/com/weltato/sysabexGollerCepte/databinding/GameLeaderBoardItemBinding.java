/*
 * Binds one leaderboard row to a GameScore, showing the msisdn and the total score as text. It
 * observes no LiveData; setScore stores the score and schedules a rebind.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.sysabex.gaming.library.api.model.ws.response.GameScore;
import com.weltato.sysabexGollerCepte.R;

/** Binding of layout game_leader_board_item: one player of the leaderboard. */
public class GameLeaderBoardItemBinding extends GameBindingBase {

    public final TextView msisdn;
    public final TextView totalScore;
    private GameScore score;

    public GameLeaderBoardItemBinding(View root) {
        super(root, 0);
        msisdn = root.findViewById(R.id.msisdn);
        totalScore = root.findViewById(R.id.totalScore);
    }

    public static GameLeaderBoardItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation goes through DataBindingUtil, which picks the binding for
        // game_leader_board_item, rather than calling this constructor directly.
        return DataBindingUtil.inflate(inflater, R.layout.game_leader_board_item, parent, attachToParent);
    }

    public GameScore getScore() {
        return score;
    }

    public void setScore(GameScore score) {
        this.score = score;
        requestRebind();
    }

    @Override
    void bind() {
        msisdn.setText(score == null ? null : score.getMsisdn());
        // A null score or a null total gives an empty text; otherwise the number is shown as text,
        // so 250 becomes "250".
        totalScore.setText(score == null || score.getTotalScore() == null ? "" : String.valueOf(score.getTotalScore()));
    }
}
