/*
 * Builds a help screen of tappable rows, each opening an about screen, an FAQ screen or a titled
 * web page. onCreateView registers this fragment as the click listener on eight rows. onClick
 * hands the row's label to logEvent and starts the matching screen. onViewCreated then hides
 * package and sales-agreement rows according to three feature flags read from
 * AdvertisementManager.
 */
package com.sysabex.gollercepte.view.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.isGone
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.AboutActivity
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.fragment.helper.FragmentVisibilityListener
import com.weltato.sysabexGollerCepte.utils.URLs
import com.sysabex.gollercepte.view.activities.FAQuestionsActivity
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.startDetailActivity

class Settings : BaseFragment(), View.OnClickListener, FragmentVisibilityListener {

    override fun onFragmentVisible() {

    }

    override fun onFailCreate(isOK: Boolean) {

    }

    /**
     * Passes the host activity to the shared startDetailActivity helper; when the fragment is
     * detached and activity is null, nothing is started.
     */
    private fun startDetailActivity(title: String, url: String) {
        activity?.let { startDetailActivity(it, title, url) }
    }

    /**
     * Each branch calls logEvent with a label path before opening its target. An id with no branch
     * still goes through the disable and re-enable cycle.
     */
    override fun onClick(v: View) {
        // Disabled briefly to ignore repeated taps
        v.isEnabled = false
        when (v.id) {
            R.id.lnrAbout -> {
                logEvent("Profil/Yard\u0131m/Hakk\u0131nda")
                startActivity(AboutActivity.newIntent(requireActivity()))
            }
            R.id.s_sss -> {
                logEvent("Profil/Yard\u0131m/SSS")
                startActivity(Intent(activity, FAQuestionsActivity::class.java))
            }
            R.id.s_userAgreement -> {
                logEvent("Profil/Yard\u0131m/Kullan\u0131c\u0131 S\u00f6zle\u015fmesi")
                startDetailActivity(resources.getString(com.sysabex.resourcemodule.R.string.user_agreement),
                    URLs.TERMS_URL)
            }
            R.id.tvForumRules -> {
                logEvent("Profil/Yard\u0131m/Forum Kurallar\u0131")
                startDetailActivity(resources.getString(com.sysabex.resourcemodule.R.string.title_forum_rules),
                    URLs.FORUM_RULES)
            }
            R.id.tv_package_cancel -> {
                logEvent("Profil/Yard\u0131m/Paketimi Nas\u0131l \u0130ptal Ederim")
                startDetailActivity(resources.getString(com.sysabex.resourcemodule.R.string.package_cancel_info),
                    URLs.PACKAGE_CANCEL_INFO)
            }

            R.id.tv_package_infos -> {
                logEvent("Profil/Yard\u0131m/\u00dcyelik Paketleri")
                startDetailActivity(resources.getString(com.sysabex.resourcemodule.R.string.subs_info_title), URLs.PACKAGE_INFO)
            }
            R.id.tv_privacy -> {
                logEvent("Profil/Yard\u0131m/Ayd\u0131nlatma Metni")
                startDetailActivity(resources.getString(com.sysabex.resourcemodule.R.string.privacy_agreement_title),
                    URLs.PRIVACY)
            }
            R.id.tv_sales_agreement -> {
                logEvent("Profil/Yard\u0131m/Mesafeli Sat\u0131\u015f S\u00f6zle\u015fmesi")
                startDetailActivity(resources.getString(com.sysabex.resourcemodule.R.string.sales_agreement_title),
                    URLs.SALES_AGREEMENT)
            }
            else -> {

            }
        }
        // Handler() binds to the looper of the calling thread, and click callbacks run on the UI
        // thread, so the row is re-enabled there 500 ms after the tap.
        Handler().postDelayed({ v.isEnabled = true }, 500)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The ids registered here must match the branches in onClick. A missing id makes
        // findViewById return null, and setOnClickListener then throws.
        return inflater.inflate(R.layout.nd_settings, container, false).also {
            it.findViewById<View>(R.id.s_userAgreement).setOnClickListener(this)
            it.findViewById<View>(R.id.tv_package_cancel).setOnClickListener(this)
            it.findViewById<View>(R.id.tv_package_infos).setOnClickListener(this)
            it.findViewById<View>(R.id.tv_sales_agreement).setOnClickListener(this)
            it.findViewById<View>(R.id.tv_privacy).setOnClickListener(this)
            it.findViewById<View>(R.id.tvForumRules).setOnClickListener(this)
            it.findViewById<View>(R.id.s_sss).setOnClickListener(this)
            it.findViewById<View>(R.id.lnrAbout).setOnClickListener(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The three remote flags are read once per view creation, so a flag change shows only when
        // the view is rebuilt.
        val isPackageViewActive =
            AdvertisementManager.getInstance().isEnabled("feature.isPackageViewVisible.android")
        val isExtraClaimViewActive =
            AdvertisementManager.getInstance().isEnabled("feature.isExtraClaimPayActive.android")
        val isPaymentActive =
            AdvertisementManager.getInstance().isEnabled("feature.isPackagePayActive.android")

        // A hidden row is hidden with its ImageView spacer. With package view off, both the cancel
        // and info rows go. With package view on but payment off, only the info row goes. Example:
        // view=true and payment=false keeps the cancel row and hides the info row.
        if (!isPackageViewActive) {
            requireView().findViewById<LinearLayout>(com.weltato.sysabexGollerCepte.R.id.tv_package_cancel_layout).isGone = true
            requireView().findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.tv_package_cancel_layout_space).isGone = true
            requireView().findViewById<LinearLayout>(com.weltato.sysabexGollerCepte.R.id.tv_package_infos_layout).isGone = true
            requireView().findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.tv_package_infos_layout_space).isGone = true
        } else if (!isPaymentActive) {
            requireView().findViewById<LinearLayout>(com.weltato.sysabexGollerCepte.R.id.tv_package_infos_layout).isGone = true
            requireView().findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.tv_package_infos_layout_space).isGone = true
        }

        // The sales-agreement row stays visible if either the package-view flag or the extra-claim
        // flag is on. Example: view=false and extraClaim=true hides the package rows but keeps
        // this one.
        if (!isPackageViewActive && !isExtraClaimViewActive) {
            requireView().findViewById<LinearLayout>(com.weltato.sysabexGollerCepte.R.id.tv_sales_agreement_layout).isGone = true
            requireView().findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.tv_sales_agreement_layout_space).isGone = true
        }
    }
}
