package com.weltato.sysabexGollerCepte.databinding;

import android.view.View;

import com.sysabex.gollercepte.viewmodel.GameViewModel;

/** Binding of layout game_select_screen (its views are looked up by the screen). */
public class GameSelectScreenBinding extends GameBindingBase {

    private GameViewModel model;

    public GameSelectScreenBinding(View root) {
        super(root, 0);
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
    }
}
