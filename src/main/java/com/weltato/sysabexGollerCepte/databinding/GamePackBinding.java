/*
 * Exposes the views of the life-package sheet for its screen to wire up. bind applies nothing, so
 * the PurchaseViewModel given to setPack is only kept and read back through getPack.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.gollercepte.viewmodel.PurchaseViewModel;
import com.weltato.sysabexGollerCepte.R;

/** Binding of layout game_pack: the life packages and how to pay for them. */
public class GamePackBinding extends GameBindingBase {

    public final View closeButton;
    public final View cardGoogle;
    public final View cardSysabex;
    public final AppCompatImageView playOk;
    public final RecyclerView list;
    public final Button confirmPayment;
    private PurchaseViewModel pack;

    public GamePackBinding(View root) {
        // No LiveData slots, since bind never calls live().
        super(root, 0);
        closeButton = root.findViewById(R.id.close_button);
        cardGoogle = root.findViewById(R.id.card_google);
        cardSysabex = root.findViewById(R.id.card_sysabex);
        playOk = root.findViewById(R.id.play_ok);
        list = root.findViewById(R.id.list);
        confirmPayment = root.findViewById(R.id.confirm_payment);
    }

    public PurchaseViewModel getPack() {
        return pack;
    }

    public void setPack(PurchaseViewModel pack) {
        this.pack = pack;
        // The rebind this schedules runs the empty bind, so the views do not change.
        requestRebind();
    }

    @Override
    void bind() {
    }
}
