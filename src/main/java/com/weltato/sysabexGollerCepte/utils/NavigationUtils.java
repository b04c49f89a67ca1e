/*
 * Puts a fragment in place of whatever fills the activity's root content view.
 */
package com.weltato.sysabexGollerCepte.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class NavigationUtils {
    private NavigationUtils() {
    }

    /** Shows fragment over the whole activity content, optionally so that back returns. */
    public static void navigateTo(FragmentManager manager, Fragment fragment, boolean addToBackStack) {
        // The fragment's simple class name is used as its tag and, when stacked, as the back stack
        // entry name, so findFragmentByTag can find it.
        FragmentTransaction transaction = manager.beginTransaction()
                .replace(android.R.id.content, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        // This commits even after the activity's state is saved, so the change may be lost if the
        // activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
