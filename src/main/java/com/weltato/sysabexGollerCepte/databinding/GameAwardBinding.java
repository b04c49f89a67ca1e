/*
 * Fills the award text of game_award from GameViewModel.getAwardText. It observes no LiveData, so
 * the text changes only when setViewmodel schedules another bind.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysabex.gollercepte.viewmodel.GameViewModel;
import com.weltato.sysabexGollerCepte.R;

/** Binding of layout game_award: the award and rules of the selected game. */
public class GameAwardBinding extends GameBindingBase {

    public final ImageView imgBanner;
    public final TextView textView22;
    public final TextView awardText;
    private GameViewModel viewmodel;

    public GameAwardBinding(View root) {
        super(root, 0);
        imgBanner = root.findViewById(R.id.imgBanner);
        textView22 = root.findViewById(R.id.textView22);
        awardText = root.findViewById(R.id.awardText);
    }

    public GameViewModel getViewmodel() {
        return viewmodel;
    }

    public void setViewmodel(GameViewModel viewmodel) {
        this.viewmodel = viewmodel;
        // requestRebind schedules executeBindings, which resets the slot index and calls bind.
        requestRebind();
    }

    @Override
    void bind() {
        // A null view model leaves the last text in place rather than clearing it.
        if (viewmodel != null) awardText.setText(viewmodel.getAwardText());
    }
}
