/*
 * Shows the score of the current quiz state from the view model's LiveData, watched in slot 0, so
 * the text follows each new Quizdata.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysabex.gollercepte.data.game.Quizdata;
import com.sysabex.gollercepte.viewmodel.GameViewModel;
import com.weltato.sysabexGollerCepte.R;

/** Binding of layout game_correct_answer: the score so far. */
public class GameCorrectAnswerBinding extends GameBindingBase {

    public final TextView score;
    public final Button next;
    private GameViewModel model;

    public GameCorrectAnswerBinding(View root) {
        // One slot, for the quiz state.
        super(root, 1);
        score = root.findViewById(R.id.score);
        next = root.findViewById(R.id.next);
    }

    public GameViewModel getModel() {
        return model;
    }

    public void setModel(GameViewModel model) {
        this.model = model;
        requestRebind();
    }

    @Override
    void bind() {
        Quizdata data = live(model == null ? null : model.getLiveQuizState());
        // Example: a Quizdata with score 30 shows "Puanın: 30"; no model or no state gives an
        // empty text.
        score.setText(data == null ? "" : "Puanın: " + data.getScore());
    }
}
