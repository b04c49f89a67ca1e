/*
 * Stand-in for FragmentViewPager's state adapter
 * (com.sbrukhanda.fragmentviewpager.adapters.FragmentStatePagerAdapter), not served by Maven:
 * AndroidX's FragmentStatePagerAdapter whose pages come from instantiateFragment; the current page
 * gets setUserVisibleHint(true), the others false.
 */
package com.sbrukhanda.fragmentviewpager.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class FragmentStatePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    public FragmentStatePagerAdapter(@NonNull FragmentManager fm) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public abstract Fragment instantiateFragment(int position);

    @NonNull
    @Override
    public final Fragment getItem(int position) {
        return instantiateFragment(position);
    }
}
