/*
 * Binds one game card to a QuizApplication. setApp stores it and asks for a rebind, and bind
 * writes the game's live text and remaining time through GameExtensions, clearing both when there
 * is no game.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.sysabex.gaming.library.api.model.api.response.QuizApplication;
import com.sysabex.gaming.library.api.model.ws.response.Game;
import com.sysabex.utils.GameExtensions;
import com.weltato.sysabexGollerCepte.R;

/** Binding of layout item_game_selection: a game's card with its plays and time left. */
public class ItemGameSelectionBinding extends GameBindingBase {

    public final ImageView imgBg;
    public final ImageView imgMega;
    public final ImageView awardImg;
    public final TextView textView29;
    public final TextView liveText;
    public final TextView tvRemainingTime;
    private QuizApplication app;

    public ItemGameSelectionBinding(View root) {
        super(root, 0);
        imgBg = root.findViewById(R.id.img_bg);
        imgMega = root.findViewById(R.id.img_mega);
        awardImg = root.findViewById(R.id.award_img);
        textView29 = root.findViewById(R.id.textView29);
        liveText = root.findViewById(R.id.live_text);
        tvRemainingTime = root.findViewById(R.id.tv_remaining_time);
    }

    public static ItemGameSelectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_game_selection, parent, attachToParent);
    }

    public QuizApplication getApp() {
        return app;
    }

    public void setApp(QuizApplication app) {
        this.app = app;
        requestRebind();
    }

    @Override
    void bind() {
        Game game = app == null ? null : app.getGame();
        // Both texts are cleared when the app or its game is missing, so a reused card does not
        // keep another game's values.
        if (game == null) {
            liveText.setText("");
            tvRemainingTime.setText("");
            return;
        }
        // Each helper writes into the view it is given; bind passes it the whole Game rather than
        // a ready-made string.
        GameExtensions.live(liveText, game);
        GameExtensions.calculate(tvRemainingTime, game);
    }
}
