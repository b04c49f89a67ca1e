/*
 * Binds the footer_shadow layout, which has no variables and no observed data, so the binding only
 * keeps its root view and has nothing to apply.
 */
package com.weltato.sysabexGollerCepte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltato.sysabexGollerCepte.R;

/** Binding of footer_shadow, the shadow under a list (no variables). */
public class FooterShadowBinding extends LayoutBinding {

    FooterShadowBinding(View root) {
        // Zero LiveData slots, matching the empty bindViews.
        super(root, 0);
    }

    public static FooterShadowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflate(inflater, R.layout.footer_shadow, parent, attachToParent));
    }

    public static FooterShadowBinding bind(View view) {
        return new FooterShadowBinding(view);
    }

    @Override
    void bindViews() {
    }
}
