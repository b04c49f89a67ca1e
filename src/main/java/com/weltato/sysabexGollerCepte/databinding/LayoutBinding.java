package com.weltato.sysabexGollerCepte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

/**
 * The part every binding of this package shares, as the data-binding compiler writes it into each
 * one: the views are bound again (bindViews) on the next frame after a variable or an observed
 * LiveData changes, or at once through executePendingBindings.
 */
abstract class LayoutBinding extends ViewDataBinding {

    private boolean dirty = true;

    LayoutBinding(View root, int observedFields) {
        super((Object) null, root, observedFields);
        setRootTag(root);
    }

    static View inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, false);
        if (attachToParent && parent != null) parent.addView(view);
        return view;
    }

    /** What a variable setter does: the bindings are stale and run again. */
    void changed() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    abstract void bindViews();

    /** No BR ids are generated: the variables are set through their setters. */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public void invalidateAll() {
        changed();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        bindViews();
    }
}
