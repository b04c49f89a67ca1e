/*
 * Fetches ViewModels through ViewModelFactory.getInstance() for BaseFragment and
 * BaseDialogFragment, scoped either to the fragment itself or to its host activity.
 */
package com.sysabex.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.view.fragments.BaseDialogFragment

fun <T : ViewModel> BaseFragment.obtainViewModel(viewModelClass: Class<T>): T {
    return ViewModelProvider(this, ViewModelFactory.getInstance()).get(viewModelClass)
}

/**
 * Scoped to requireActivity(), so fragments of the same activity share one instance; throws if the
 * fragment is not attached.
 */
fun <T : ViewModel> BaseFragment.obtainViewModelActivity(viewModelClass: Class<T>): T {
    return ViewModelProvider(requireActivity(), ViewModelFactory.getInstance()).get(viewModelClass)
}

fun <T : ViewModel> BaseDialogFragment.obtainViewModel(viewModelClass: Class<T>): T {
    return ViewModelProvider(this, ViewModelFactory.getInstance()).get(viewModelClass)
}

fun <T : ViewModel> BaseDialogFragment.obtainViewModelActivity(viewModelClass: Class<T>): T {
    return ViewModelProvider(requireActivity(), ViewModelFactory.getInstance()).get(viewModelClass)
}
