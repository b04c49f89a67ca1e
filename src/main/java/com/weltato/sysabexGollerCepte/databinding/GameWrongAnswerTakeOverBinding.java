/*
 * Drives the dialog shown after a wrong answer. Its three buttons pass clicks to the game model,
 * and bind fills the title, the description and the continue button from the model. Once the
 * model's finished value is true, the continue button is hidden; otherwise the dialog data, when
 * present, styles it.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.sysabex.gollercepte.data.game.GameDialogData;
import com.sysabex.gollercepte.viewmodel.GameViewModel;
import com.sysabex.utils.GameExtensions;
import com.weltato.sysabexGollerCepte.R;

/**
 * Binding of layout game_wrong_answer_take_over: after a wrong answer or a timeout, go on (not
 * after the last question), start a new game or end this one.
 */
public class GameWrongAnswerTakeOverBinding extends GameBindingBase {

    public final TextView title;
    public final TextView description;
    public final AppCompatImageView leftImage;
    public final Button continueButton;
    public final Button newGame;
    public final Button quit;
    private GameViewModel model;

    public GameWrongAnswerTakeOverBinding(View root) {
        super(root, 2);
        title = root.findViewById(R.id.title);
        description = root.findViewById(R.id.description);
        leftImage = root.findViewById(R.id.leftImage);
        continueButton = root.findViewById(R.id.continueButton);
        newGame = root.findViewById(R.id.newGame);
        quit = root.findViewById(R.id.quit);
        // The listeners are set once and read model only when clicked, so a click before setModel
        // does nothing and a later setModel needs no new listeners.
        continueButton.setOnClickListener(v -> { if (model != null) model.checkRewarded(); });
        newGame.setOnClickListener(v -> { if (model != null) model.newGameClick(); });
        quit.setOnClickListener(v -> { if (model != null) model.quitGame(); });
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
        if (model == null) return;
        title.setText(model.getWrongAnswerTitle());
        description.setText(model.getWrongAnswerDescription());
        GameDialogData data = live(model.getLiveDailogData());
        // Boolean.TRUE.equals treats a null or missing finished value as not finished, so the
        // continue button stays visible.
        boolean finished = Boolean.TRUE.equals(live(model.isFinished()));
        continueButton.setVisibility(finished ? View.GONE : View.VISIBLE);
        // The left image is hidden first on every bind, so it stays hidden whenever the early
        // return below is taken.
        leftImage.setVisibility(View.GONE);
        if (data == null || finished) return;
        continueButton.setText(data.getContinueText());
        continueButton.setBackgroundResource(data.getBackImage());
        GameExtensions.set(leftImage, data.getLeftImage());
    }
}
