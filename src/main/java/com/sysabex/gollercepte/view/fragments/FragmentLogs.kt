package com.sysabex.gollercepte.view.fragments

import androidx.fragment.app.Fragment

import timber.log.Timber

/** A screen's debug line, tagged with the fragment's class name. */
fun Fragment.logInfo(message: String) = Timber.tag(javaClass.simpleName).i(message)

fun Fragment.logError(message: String) = Timber.tag(javaClass.simpleName).e(message)
