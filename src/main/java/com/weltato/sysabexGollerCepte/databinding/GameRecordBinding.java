/*
 * Shows the player's name from the profile model and the current quiz score from the game model.
 * Each setter stores its model and asks for a rebind, and bind reads both models together.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysabex.gollercepte.data.game.Quizdata;
import com.sysabex.gollercepte.viewmodel.GameProfileViewModel;
import com.sysabex.gollercepte.viewmodel.GameViewModel;
import com.weltato.sysabexGollerCepte.R;

/** Binding of layout game_record: the player and the score of the game just ended. */
public class GameRecordBinding extends GameBindingBase {

    public final TextView userName;
    public final TextView score;
    public final ImageView imageView14;
    public final ImageView imageView15;
    public final View container3;
    private GameViewModel model;
    private GameProfileViewModel profile;

    public GameRecordBinding(View root) {
        super(root, 1);
        userName = root.findViewById(R.id.userName);
        score = root.findViewById(R.id.score);
        imageView14 = root.findViewById(R.id.imageView14);
        imageView15 = root.findViewById(R.id.imageView15);
        container3 = root.findViewById(R.id.container3);
    }

    public GameViewModel getModel() {
        return model;
    }

    public void setModel(GameViewModel model) {
        this.model = model;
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
        // The model's quiz-state LiveData is handed to live() to get the Quizdata to show; with no
        // model, live() is handed null.
        Quizdata data = live(model == null ? null : model.getLiveQuizState());
        // With no quiz state the score view is emptied; otherwise a score of 120 reads "Puanın:
        // 120".
        score.setText(data == null ? "" : "Puanın: " + data.getScore());
    }
}
