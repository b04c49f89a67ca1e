/*
 * Dialog that shows a semicolon- and newline-separated player description as four paragraphs, with
 * the first and third in bold theme colour. showNewInstance puts the text in the arguments, and
 * onViewCreated reads it back and formats it. The layout id is registered at construction.
 */
package com.sysabex.gollercepte.view.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity

import com.sysabex.gollercepte1903.R
import com.sysabex.utils.spannable.ResSpans
import com.sysabex.utils.spannable.SpannableStringCreator

class PlayerInfoFragmentDialog : BaseDialogFragment() {
    companion object {
        const val MESSAGE_KEY = "kakj"
        fun showNewInstance(c: Context, str: String) {
            // Any other Context type is ignored, so nothing is shown.
            if (c is FragmentActivity) {
                val playerInfoDialog = PlayerInfoFragmentDialog()
                val bundle = Bundle()
                bundle.putString(MESSAGE_KEY, str)
                playerInfoDialog.arguments = bundle
                playerInfoDialog.show(c.supportFragmentManager, "info")
            }
        }
    }

    init {
        // Sets the layout id at construction, ahead of any view creation by the base class.
        setLayoutId(R.layout.player_info_dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(com.weltato.sysabexGollerCepte.R.id.appCompatButton).setOnClickListener {
            // Unlike dismiss(), this does not throw when the state has already been saved.
            dismissAllowingStateLoss()
        }
        val playerDescription = arguments?.getString(MESSAGE_KEY)
        // Without arguments the text view keeps whatever the layout gives it.
        if (playerDescription != null) {
            val textview =
                requireView().findViewById<AppCompatTextView>(com.weltato.sysabexGollerCepte.R.id.detail_text)
            // For "A;b c\nD;e" the result is "A", "B c", "D" and "E", separated by blank lines.
            // With no ';' at all, every substring call returns the whole text.
            textview.text = SpannableStringCreator()
                .append(
                    playerDescription.substringBefore(";"), ResSpans(requireActivity()).apply {
                    font(com.sysabex.resourcemodule.R.font.lato_bold)
                    color(com.sysabex.resourcemodule.R.color.team_theme_main_color)
                })
                .append("\n\n").append(
                    playerDescription.substringAfter(";").substringBefore("\n").trim()
                        .capitalize())
                .append("\n\n")
                .append(
                    playerDescription.substringAfter("\n").substringBefore(";")
                        , ResSpans(requireActivity()).apply {
                        font(com.sysabex.resourcemodule.R.font.lato_bold)
                        color(com.sysabex.resourcemodule.R.color.team_theme_main_color)
                    })
                .append("\n\n")
                .append(
                    playerDescription.substringAfterLast(";")
                        .trim().capitalize()).toSpannableString()
        }
    }
}
