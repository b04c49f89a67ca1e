/*
 * Shows the player's name from GameProfileViewModel and the total score of the selected game from
 * GameViewModel's score LiveData. The name is read plainly on each bind, while the score is
 * observed in slot 0. So a new name shows only after a setter schedules a bind, but a new score
 * binds on its own.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.view.View;
import android.widget.TextView;

import com.sysabex.gaming.library.api.model.ws.response.GameScore;
import com.sysabex.gollercepte.viewmodel.GameProfileViewModel;
import com.sysabex.gollercepte.viewmodel.GameViewModel;
import com.weltato.sysabexGollerCepte.R;

/** Binding of layout game_profile: the player and their total score in the selected game. */
public class GameProfileBinding extends GameBindingBase {

    public final TextView userName;
    public final TextView totalScore;
    private GameViewModel viewmodel;
    private GameProfileViewModel profile;

    public GameProfileBinding(View root) {
        super(root, 1);
        userName = root.findViewById(R.id.userName);
        totalScore = root.findViewById(R.id.totalScore);
    }

    public GameViewModel getViewmodel() {
        return viewmodel;
    }

    public void setViewmodel(GameViewModel viewmodel) {
        this.viewmodel = viewmodel;
        requestRebind();
    }

    public GameProfileViewModel getProfile() {
        return profile;
    }

    public void setProfile(GameProfileViewModel profile) {
        this.profile = profile;
        requestRebind();
    }

    @Override
    void bind() {
        userName.setText(profile == null ? null : profile.getUserName());
        // With no view model, live(null) clears the slot and the score text becomes empty.
        GameScore score = live(viewmodel == null ? null : viewmodel.getLiveGameScore());
        // Example: totalScore 120 shows "Toplam Puan: 120".
        totalScore.setText(score == null || score.getTotalScore() == null ? "" : "Toplam Puan: " + score.getTotalScore());
    }
}
