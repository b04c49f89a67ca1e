/*
 * Replaces a view's click listener with one that opens PlayerActivity. It ignores clicks rejected
 * by checkLastClickTime(500), and it logs and ignores a null or blank player id.
 */
@file:JvmName("PlayerActivityKt")

package com.sysabex.gollercepte.view.activities

import android.util.Log
import android.view.View

import com.sysabex.utils.checkLastClickTime

fun View.startPlayerActivity(playerId: String?, mSource: String) = setOnClickListener {
    if (checkLastClickTime(500)) {
        return@setOnClickListener
    }
    if (playerId == null || playerId.isBlank()) {
        Log.e("PlayerActivity", "PlayerId must be not null or empty")
        return@setOnClickListener
    }
    context.startActivity(PlayerActivity.startInstance(playerId, context, mSource))
}
