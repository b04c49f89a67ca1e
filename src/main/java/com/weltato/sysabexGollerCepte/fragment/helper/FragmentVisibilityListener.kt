package com.weltato.sysabexGollerCepte.fragment.helper

/**
 * Implemented by pager fragments that refresh when their page is selected.
 */
interface FragmentVisibilityListener {
    fun onFragmentVisible()
}
