package com.weltato.sysabexGollerCepte.databinding;

import android.view.View;

import com.sysabex.gollercepte.viewmodel.GameViewModel;

/** Binding of the game's home screen layout, which no screen shows now: it only holds the model. */
public class GameHomeScreenBinding extends GameBindingBase {

    private GameViewModel model;

    public GameHomeScreenBinding(View root) {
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
