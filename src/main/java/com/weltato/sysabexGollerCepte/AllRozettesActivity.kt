/*
 * Shows the user's current and next rosette images, loaded once from the profile service when the
 * screen is created, and opens a help page on how rosettes are earned. The request runs under the
 * progress indicator, which is dismissed on both success and failure; only a response that carries
 * userBadges changes the images.
 */
package com.weltato.sysabexGollerCepte

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.sysabex.gollercepte.view.activities.FragmentContainerActivity
import com.sysabex.gollercepte.view.activities.HelpDetailActivity
import com.sysabex.utils.loadWithGlide
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.profile.ProfileResponse
import com.weltato.sysabexGollerCepte.network.services.profile.ProfileService
import com.weltato.sysabexGollerCepte.utils.URLs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The user's rosettes: the one reached and the next one, and how rosettes are earned. */
class AllRozettesActivity : FragmentContainerActivity() {

    override val layoutId: Int = R.layout.activity_all_rozettes
    override val myTitle: String
        get() = "ROZETLERİM"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The help link opens HelpDetailActivity, which gets its heading and page address through
        // the "title" and "url" extras.
        findViewById<View>(R.id.tvHowToGetRosette).setOnClickListener {
            startActivity(Intent(this, HelpDetailActivity::class.java)
                .putExtra("title", getString(R.string.howto_getrozette))
                .putExtra("url", URLs.HOW_TO_GAIN_POINTS_URL))
        }
        // Stays up until the profile call answers or fails, and both callbacks dismiss it.
        showProgress()
        ServiceGenerator.createService(ProfileService::class.java).getProfileInfo().enqueue(object : Callback<ProfileResponse> {
            override fun onResponse(call: Call<ProfileResponse>, response: Response<ProfileResponse>) {
                dismissProgress()
                // Retrofit gives no body for a non-2xx answer, so an error response or one without
                // userBadges leaves both images untouched.
                val badges = response.body()?.userBadges ?: return
                show(R.id.imgCurrentRosette, badges.currentBadgeImageUrl)
                show(R.id.imgNextRosette, badges.nextBadgeImageUrl)
            }

            override fun onFailure(call: Call<ProfileResponse>, t: Throwable) {
                dismissProgress()
            }
        })
    }

    /** A rosette without an image stays hidden. */
    private fun show(viewId: Int, url: String?) {
        if (url.isNullOrEmpty()) return
        // The view is made visible before Glide starts loading, so a slow load shows the empty
        // view first.
        findViewById<ImageView>(viewId).apply { visibility = View.VISIBLE }.loadWithGlide(url)
    }

    companion object {
        fun newIntent(context: Context?): Intent = Intent(context, AllRozettesActivity::class.java)
    }
}
