/*
 * Wraps the standings header row, which has no variables: inflate builds the view, bind wraps it,
 * and bindViews has nothing to do.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltato.sysabexGollerCepte.R;

/** Binding of nd_standing_header, the standings table's column titles (no variables). */
public class NdStandingHeaderBinding extends LayoutBinding {

    NdStandingHeaderBinding(View root) {
        super(root, 0);
    }

    public static NdStandingHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The int layout id selects LayoutBinding's static inflate, which adds the view to parent
        // itself when attachToParent is set.
        return bind(inflate(inflater, R.layout.nd_standing_header, parent, attachToParent));
    }

    public static NdStandingHeaderBinding bind(View view) {
        return new NdStandingHeaderBinding(view);
    }

    @Override
    void bindViews() {
    }
}
