package com.weltato.sysabexGollerCepte.databinding;

import android.view.View;

/** Binding of layout fragment_game_loading (the screen looks its views up itself). */
public class FragmentGameLoadingBinding extends GameBindingBase {

    public FragmentGameLoadingBinding(View root) {
        super(root, 0);
    }

    @Override
    void bind() {
    }
}
