package androidx.databinding;

import android.view.View;

import com.weltato.sysabexGollerCepte.databinding.FragmentPlayerBinding;

/**
 * The app's table of layouts and their bindings, which DataBindingUtil reads (written by hand in
 * place of the one the data-binding compiler generates). Layouts whose bindings are only made
 * through their own inflate/bind need no entry.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == com.sysabex.gollercepte1903.R.layout.fragment_player) return FragmentPlayerBinding.bind(view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
