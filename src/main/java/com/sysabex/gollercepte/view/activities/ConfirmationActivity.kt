/*
 * Hosts the confirmation pages for playing a goal round and for claiming an extra package. The
 * intent type chooses which one is shown. Each factory packs its arguments and an IntentType into
 * the intent extras, and onCreate reads the type back to pick the layout and header text. The
 * BU_GIBI factory also stores a callback in a companion field, which lives outside any activity
 * instance. Going back reports false through that callback and clears it.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.fonttextview.LatoBoldTextView
import com.sysabex.gollercepte.view.activities.ConfirmationActivity.IntentType.*
import com.sysabex.gollercepte1903.R

/**
 * Extra claim and goal play confirmation pages
 */
class ConfirmationActivity : TtsActivity() {

    /**
     * This field is set from the extras in onCreate and stays null until then.
     */
    var intentType: IntentType? = null

    /**
     * BU_GIBI uses the same layout as EXTRA_CLAIM but starts with an empty header.
     */
    enum class IntentType {
        PLAY_GOAL,
        EXTRA_CLAIM,
        BU_GIBI
    }

    companion object {

        const val ARG_MATCH_ID = "matchId"
        const val ARG_ROUND_HASH_KEY = "roundHashKey"
        const val ARG_INTENT_TYPE = "intentType"

        /**
         * Pending callback, called with false when the user goes back
         */
        var mPendingFun: ((isPurchased: Boolean) -> Unit)? = null

        /**
         * The match id and round key are stored under the ARG_ constants, and the type is packed
         * as a serializable enum so onCreate can recover it.
         */
        fun newPlayGoalIntent(
            context: Context,
            matchId: String,
            roundHashKey: String
        ): Intent {
            val intent = Intent(context, ConfirmationActivity::class.java)
            val bundle = Bundle()
            bundle.putString(ARG_MATCH_ID, matchId)
            bundle.putString(ARG_ROUND_HASH_KEY, roundHashKey)
            bundle.putSerializable(ARG_INTENT_TYPE, PLAY_GOAL)
            intent.putExtras(bundle)
            return intent
        }

        /**
         * Kotlin prefers the overload that needs no default arguments, so a call with only context
         * and packageId resolves to the EXTRA_CLAIM factory below; this one is chosen only when
         * pendingFunc is passed.
         */
        fun newExtraClaimIntent(
            context: Context,
            packageId: String,
            pendingFunc: ((isPurchased: Boolean) -> Unit)? = null
        ): Intent {
            val intent = Intent(context, ConfirmationActivity::class.java)
            val bundle = Bundle()
            bundle.putString("packageId", packageId)
            bundle.putSerializable(ARG_INTENT_TYPE, BU_GIBI)
            // The callback is stored when the intent is built, not when the activity starts, so
            // building a second intent replaces it.
            mPendingFun = pendingFunc
            intent.putExtras(bundle)
            return intent
        }

        fun newExtraClaimIntent(context: Context, packageId: String): Intent {
            val intent = Intent(context, ConfirmationActivity::class.java)
            val bundle = Bundle()
            bundle.putString("packageId", packageId)
            bundle.putSerializable(ARG_INTENT_TYPE, EXTRA_CLAIM)
            intent.putExtras(bundle)
            return intent
        }
    }

    override fun onBackPressed() {
        mPendingFun?.invoke(false)
        // Clearing the field stops the callback from firing again on a later back press.
        mPendingFun = null
        super.onBackPressed()
    }

    override fun onFindViews() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intentType =
            intent.getSerializableExtra(ARG_INTENT_TYPE) as ConfirmationActivity.IntentType?


        when (intentType) {
            // A launch without an intent type, for example one not built by these factories, ends
            // onCreate with an exception.
            null -> {
                throw RuntimeException("Intent type is not specified")
            }
            PLAY_GOAL -> {
                setContentView(R.layout.activity_confirmation_play_goal)
                findViewById<LatoBoldTextView>(com.weltato.sysabexGollerCepte.R.id.topMenuCenterText).text =
                    resources.getString(com.sysabex.resourcemodule.R.string.mb_gol)
            }
            EXTRA_CLAIM -> {
                setContentView(R.layout.activity_confirmation_extra_claim)
                findViewById<LatoBoldTextView>(com.weltato.sysabexGollerCepte.R.id.topMenuCenterText).text =
                    resources.getString(com.sysabex.resourcemodule.R.string.mb_gol)
            }
            BU_GIBI -> {
                setContentView(R.layout.activity_confirmation_extra_claim)
                // The header starts blank here and is expected to be filled later through
                // updateTitle.
                findViewById<LatoBoldTextView>(com.weltato.sysabexGollerCepte.R.id.topMenuCenterText).text = ""
            }
        }


        // The back icon goes through onBackPressed, so it also notifies any pending callback.
        findViewById<ImageView?>(com.weltato.sysabexGollerCepte.R.id.back_icon)?.setOnClickListener { onBackPressed() }
    }

    fun updateTitle(title: String?) {
        // A null title leaves the current header unchanged.
        title ?: return
        findViewById<LatoBoldTextView>(com.weltato.sysabexGollerCepte.R.id.topMenuCenterText).text = title
    }

    override fun onFailCreate(closeActivity: Boolean) {
    }
}
