/*
 * Holds the back view and the two switches of the settings screen; bind sets nothing, so any code
 * that reads or changes the switches works through these public fields.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.weltato.sysabexGollerCepte.R;

/** Binding of layout game_settings: sound and vibration switches. */
public class GameSettingsBinding extends GameBindingBase {

    public final View back;
    public final SwitchCompat switch1;
    public final SwitchCompat switch2;

    public GameSettingsBinding(View root) {
        super(root, 0);
        back = root.findViewById(R.id.back);
        switch1 = root.findViewById(R.id.switch1);
        switch2 = root.findViewById(R.id.switch2);
    }

    @Override
    void bind() {
    }
}
