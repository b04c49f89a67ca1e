package com.weltato.sysabexGollerCepte.databinding;

import android.view.View;
import android.widget.ProgressBar;

import com.weltato.sysabexGollerCepte.R;

/** Binding of player_stat_item, the bar of one player percentage (included three times). */
public class PlayerStatItemBinding extends LayoutBinding {

    public final ProgressBar funProgress;

    PlayerStatItemBinding(View root) {
        super(root, 0);
        funProgress = root.findViewById(R.id.fun_progress);
    }

    public static PlayerStatItemBinding bind(View view) {
        return new PlayerStatItemBinding(view);
    }

    @Override
    void bindViews() {
    }
}
