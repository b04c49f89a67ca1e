package com.weltato.sysabexGollerCepte.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

/**
 * What the data-binding compiler generates alike for the bindings of the game's layouts: bind()
 * applies the layout's expressions, and a LiveData they read through live() binds them again when
 * it changes (while the lifecycle owner is started).
 */
abstract class GameBindingBase extends ViewDataBinding {

    private int liveIndex;

    GameBindingBase(View root, int liveDataCount) {
        super((Object) null, root, liveDataCount);
        setRootTag(root);
    }

    /** The value of data (null for no data), watched for changes. */
    <T> T live(LiveData<T> data) {
        updateLiveDataRegistration(liveIndex++, data);
        return data == null ? null : data.getValue();
    }

    abstract void bind();

    @Override
    protected void executeBindings() {
        liveIndex = 0;
        bind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return true;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return true;
    }
}
