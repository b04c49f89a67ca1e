package com.weltato.sysabexGollerCepte.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.weltato.sysabexGollerCepte.R;

/** Binding of layout game_live (included in the question screen): the lives left. */
public class GameLiveBinding implements ViewBinding {

    private final View root;
    public final TextView liveTv;

    GameLiveBinding(View root) {
        this.root = root;
        liveTv = root.findViewById(R.id.liveTv);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
