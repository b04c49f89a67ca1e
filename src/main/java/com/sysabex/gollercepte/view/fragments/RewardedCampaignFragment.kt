/*
 * Shows a rewarded campaign: name and date from the host activity's intent, a header image whose
 * URL comes from AdvertisementManager, and the participation rules in a WebView. onActivityCreated
 * fills the header views first and then calls showDetails, which needs the view to exist already.
 * While the rules page loads, the WebView client shows the host BaseActivity's progress indicator
 * and hides it when loading ends.
 */
package com.sysabex.gollercepte.view.fragments

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.utils.URLs
import com.sysabex.utils.loadWithGlide

import java.util.Locale

class RewardedCampaignFragment : BaseFragment() {

    companion object {
        /**
         * These extras are read from the host activity's intent, not from fragment arguments, so
         * newInstance takes no parameters.
         */
        const val KEY_CAMPAIGN_NAME = "keyName"
        const val KEY_CAMPAIGN_DATE = "keyDate"
        fun newInstance() = RewardedCampaignFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            com.sysabex.gollercepte1903.R.layout.rewarded_campaign_fragment,
            container,
            false
        )
    }

    @SuppressLint("SetTextI18n")
    private fun showDetails() {
        // The session token only goes out as the Authorization header on the first loadUrl; links
        // followed later are loaded without it.
        val headers = HashMap<String, String>()
        val apiToken = AuthenticationManager.getInstance().session.apiToken
        headers["Authorization"] = apiToken
        val mWebView = requireView().findViewById<WebView>(R.id.wvParticipationRules)
        // The let block skips all setup if the layout has no WebView with this id.
        mWebView?.let { wvRules ->
            wvRules.webChromeClient = WebChromeClient()
            wvRules.settings.allowContentAccess = true
            wvRules.isClickable = true
            wvRules.settings.loadsImagesAutomatically = true
            wvRules.settings.javaScriptEnabled = false
            wvRules.settings.loadWithOverviewMode = true
            wvRules.settings.builtInZoomControls = false
            wvRules.settings.displayZoomControls = false
            wvRules.settings.domStorageEnabled = true
            wvRules.settings.allowFileAccess = true
            // The lowercased short team name becomes the URL suffix, and "gc" in any case is
            // swapped for "cs". So "GC" loads URLs.IPHONE_CAMPAIGN followed by "cs".
            var teamNameShort =
                GollerCepteBaseApp.getInstance().globals.teamNameShort.lowercase(Locale.ROOT)
            if (teamNameShort.equals("gc", true)) {
                teamNameShort = "cs"
            }
            wvRules.loadUrl("${URLs.IPHONE_CAMPAIGN}$teamNameShort", headers)
            wvRules.webViewClient = object : WebViewClient() {
                // The activity check skips the cast once the fragment is detached. The cast
                // assumes the host is a BaseActivity.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    if (this@RewardedCampaignFragment.activity != null) {
                        (activity as BaseActivity).dismissProgress()
                    }
                }

                // Paired with onPageFinished, so each page load shows the progress indicator until
                // it finishes.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    if (this@RewardedCampaignFragment.activity != null) {
                        (activity as BaseActivity).showProgress()
                    }
                }

                // Returning true after loading the URL into the same view keeps every link inside
                // this WebView.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (url != null && view != null) {
                        view.loadUrl(url)
                    }
                    return true
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Missing extras give null, which leaves the text views empty.
        activity?.let { activity ->
            activity.intent?.let {
                requireView().findViewById<TextView>(R.id.tvBenefit).text =
                    it.getStringExtra(KEY_CAMPAIGN_NAME)
                requireView().findViewById<TextView>(R.id.tvCampaignDate).text =
                    it.getStringExtra(KEY_CAMPAIGN_DATE)
            }
        }

        // Set the required campaign image
        val noImageString = "campaign.iphone.campaignDetailImage"
        // Uses AdvertisementManager's get operator with a fixed config key; null or empty means
        // there is no image.
        val imageUrl = AdvertisementManager.getInstance()[noImageString]
        if (imageUrl.isNullOrEmpty()) {
            val campaignImage = requireView().findViewById<ImageView>(R.id.imgCmpaignDetail)
            // Without an image URL the header shows a black background instead.
            campaignImage.background = ColorDrawable(
                ContextCompat.getColor(
                    requireView()
                        .findViewById<ImageView>(R.id.imgCmpaignDetail).context,
                    android.R.color.black
                )
            )
        } else {
            val campaignImage = requireView().findViewById<ImageView>(R.id.imgCmpaignDetail)
            campaignImage.loadWithGlide(imageUrl)
        }
        // Runs last because it needs the view, which exists by onActivityCreated.
        showDetails()
    }

}
