/*
 * Fills the game's continue dialog from the view model's GameDialogData LiveData: the ok button
 * takes its text and background, and leftImage is set through GameExtensions. The dialog data is
 * observed in slot 0, so each new value binds the dialog again.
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

/** Binding of layout game_continue_dialog: the continue button shows the game's dialog data. */
public class GameContinueDialogBinding extends GameBindingBase {

    public final TextView title;
    public final TextView message;
    public final AppCompatImageView leftImage;
    public final Button ok;
    public final Button cancel;
    private GameViewModel model;

    public GameContinueDialogBinding(View root) {
        // One slot, for the single live() call in bind.
        super(root, 1);
        title = root.findViewById(R.id.title);
        message = root.findViewById(R.id.message);
        leftImage = root.findViewById(R.id.leftImage);
        ok = root.findViewById(R.id.ok);
        cancel = root.findViewById(R.id.cancel);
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
        // With no model, live(null) clears slot 0 and returns null.
        GameDialogData data = live(model == null ? null : model.getLiveDailogData());
        // Null data leaves the buttons and image as last bound; title, message and cancel are
        // never set here.
        if (data == null) return;
        ok.setText(data.getContinueText());
        ok.setBackgroundResource(data.getBackImage());
        GameExtensions.set(leftImage, data.getLeftImage());
    }
}
