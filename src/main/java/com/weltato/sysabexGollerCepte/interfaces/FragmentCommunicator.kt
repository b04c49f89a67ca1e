package com.weltato.sysabexGollerCepte.interfaces

import androidx.fragment.app.Fragment

/**
 * Implemented by activities that track the fragments attached to them; BaseFragment reports its
 * attach and detach.
 */
interface FragmentCommunicator {
    fun fragmentAttached(fragment: Fragment) {}
    fun fragmentDetached(fragment: Fragment)
}
