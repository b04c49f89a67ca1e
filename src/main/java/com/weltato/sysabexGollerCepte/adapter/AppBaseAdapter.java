/*
 * Keeps the items and a LayoutInflater for BaseAdapter subclasses. Count and items come straight
 * from listData, and each item's id is its position.
 */
package com.weltato.sysabexGollerCepte.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.weltato.sysabexGollerCepte.component.exception.NullContextException;

import java.util.Arrays;
import java.util.List;

/**
 * A list adapter over listData; subclasses supply getView and inflate rows with inflater.
 */
public abstract class AppBaseAdapter<T> extends BaseAdapter {

    protected final List<T> listData;
    protected final LayoutInflater inflater;

    public AppBaseAdapter(Context context, List<T> listData) throws NullContextException {
        // A null Context is rejected before LayoutInflater.from would fail on it.
        if (context == null) throw new NullContextException();
        this.listData = listData;
        this.inflater = LayoutInflater.from(context);
    }

    public AppBaseAdapter(Context context, T[] listData) throws NullContextException {
        // Arrays.asList returns a fixed-size view of the array, so add or remove on listData
        // throws. Writes into the array still show in the list.
        this(context, Arrays.asList(listData));
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public T getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so they change whenever rows move.
        return position;
    }
}
