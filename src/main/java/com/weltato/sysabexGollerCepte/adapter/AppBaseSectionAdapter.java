/*
 * Flattens a LinkedHashMap of sections into two parallel lists, rows and types, so that list
 * positions map straight to items and view types. getView dispatches each position to the subclass
 * view method for its type. setData rebuilds both lists, and the adapter only changes on screen
 * after the caller notifies.
 */
package com.weltato.sysabexGollerCepte.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A sectioned list: each section of data shows as its header row (getItem gives the key), its
 * child rows (getItem gives the child) and a footer row. With a bannerTab, a banner row
 * (getItem gives the tab) follows the first section. Positions passed to the view methods are
 * list positions.
 */
public abstract class AppBaseSectionAdapter<S, C> extends BaseAdapter {

    /**
     * The values 0 to 3 double as ListView view types, which must lie below getViewTypeCount.
     */
    private static final int HEADER = 0, CHILD = 1, FOOTER = 2, BANNER = 3;

    /**
     * rows and types have the same length, and index i of both describes list position i.
     */
    private final List<Object> rows = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();

    public AppBaseSectionAdapter(LinkedHashMap<S, ? extends List<C>> data, String bannerTab) {
        setData(data, bannerTab);
    }

    public void setData(LinkedHashMap<S, ? extends List<C>> data, String bannerTab) {
        rows.clear();
        types.clear();
        // Null data leaves the list empty.
        if (data == null) return;
        for (Map.Entry<S, ? extends List<C>> section : data.entrySet()) {
            add(HEADER, section.getKey());
            // An empty section still adds its header and footer.
            for (C child : section.getValue()) add(CHILD, child);
            add(FOOTER, section.getKey());
            // The banner goes in after the first section's footer only. For example, {A:[a1,a2],
            // B:[b1]} with a tab gives header A, a1, a2, footer A, banner, header B, b1, footer B:
            // eight rows, with the banner at position 4.
            if (bannerTab != null && !types.contains(BANNER)) add(BANNER, bannerTab);
        }
    }

    private void add(int type, Object row) {
        types.add(type);
        rows.add(row);
    }

    public abstract View getHeaderView(int position, View convertView, ViewGroup parent);

    public abstract View getChildView(int position, View convertView, ViewGroup parent);

    public abstract View getFooterView(int position, View convertView, ViewGroup parent);

    public abstract View getBannerView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (types.get(position)) {
            case HEADER: return getHeaderView(position, convertView, parent);
            case CHILD: return getChildView(position, convertView, parent);
            case FOOTER: return getFooterView(position, convertView, parent);
            // Only BANNER is left at this point, since types only ever holds the four constants.
            default: return getBannerView(position, convertView, parent);
        }
    }
}
