/*
 * Shows one entry of the standings key from a ColorMap. setColor stores it and marks the binding
 * stale via LayoutBinding.changed, and bindViews paints the swatch from the key and writes the
 * value as its text.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltato.sysabexGollerCepte.R;
import com.weltato.sysabexGollerCepte.network.services.fixture.standingresponse.ColorMap;

/** Binding of standing_desc_item, one zone of the table's key: its colour and its text. */
public class StandingDescItemBinding extends LayoutBinding {

    public final View descColor;
    public final TextView descText;

    private ColorMap mColor;

    StandingDescItemBinding(View root) {
        super(root, 0);
        descColor = root.findViewById(R.id.desc_color);
        descText = root.findViewById(R.id.desc_text);
    }

    public static StandingDescItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflate(inflater, R.layout.standing_desc_item, parent, attachToParent));
    }

    public static StandingDescItemBinding bind(View view) {
        return new StandingDescItemBinding(view);
    }

    public ColorMap getColor() {
        return mColor;
    }

    public void setColor(ColorMap color) {
        mColor = color;
        changed();
    }

    @Override
    void bindViews() {
        // With no ColorMap, the previous swatch and text stay as they were.
        if (mColor == null) return;
        // The key goes to Color.parseColor, so "#00AA00" paints green, and a format it does not
        // know throws IllegalArgumentException.
        descColor.setBackgroundColor(Color.parseColor(mColor.getKey()));
        descText.setText(mColor.getValue());
    }
}
