/*
 * Shows one player's detail screen and a sticky banner under it. The PlayerViewModel is taken from
 * the host activity, so callers reach the same instance through getPlayerData, which asks the
 * model to load a player and keeps the analytics source. Each playerLiveData emission fills the
 * photo (or a shirt-number fallback) and animates three percentage bars. It also logs a
 * screen-view event when a source is set. The banner first comes from SspManager; a null result
 * falls back to AdvertisementManager, and the resulting height is passed to a TtsActivity host.
 */
package com.sysabex.gollercepte.view.fragments

import android.animation.ObjectAnimator
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.databinding.FragmentPlayerBinding
import com.sysabex.gollercepte.viewmodel.PlayerViewModel
import com.sysabex.utils.SspManager
import com.sysabex.utils.loadWithGlide
import com.sysabex.utils.sendScreenViewEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlayerFragment : BaseFragment() {
    lateinit var binding: FragmentPlayerBinding
    /**
     * Set in onCreate, so any method reading it, getPlayerData included, must run after onCreate
     * or the lateinit access throws.
     */
    lateinit var mModel: PlayerViewModel
    /**
     * Screen name for the analytics event; while null, player emissions send no event.
     */
    var mSource: String? = null

    /**
     * Each call restarts the bar from 0, so a percentage of 75 sweeps 0→75 over 1.5 s, slowing
     * toward the end.
     */
    private fun setAnimation(progressBar: ProgressBar, percentage: Int) {
        val animation: ObjectAnimator =
            ObjectAnimator.ofInt(progressBar, "progress", 0, percentage)
        animation.duration = 1500 // 1.5 second.
        animation.interpolator = DecelerateInterpolator()
        animation.start()
    }

    fun getPlayerData(id: String, source: String?) {
        mModel.getPlayerData(id)
        // Only read when the model later emits, so setting it after the load request still tags
        // that emission.
        mSource = source
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity rather than this fragment, so the model and its loaded data
        // outlive this fragment's view.
        mModel = ViewModelProvider(requireActivity()).get(PlayerViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            com.sysabex.gollercepte1903.R.layout.fragment_player,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets LiveData expressions in the layout refresh with the view's lifecycle instead of the
        // fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.model = mModel

        binding.spinnerS.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The spinner position is passed to the model as is; nothing else here reacts to
                // the selection.
                mModel.onSelectItem(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        // failFunc shows the shirt number as text, e.g. playerNumber 10 becomes "10", and hides
        // playerNumberTv. It runs as Glide's failure callback and is also called directly below.
        mModel.playerLiveData.observe(viewLifecycleOwner, Observer { playerInfo ->
            val failFunc: () -> Unit = {
                binding.tvPlayer.visibility = View.VISIBLE
                binding.tvPlayer.text = "" + playerInfo.playerNumber
                binding.playerNumberTv.visibility = View.GONE
            }
            mSource?.let { source ->
                activity?.let { activity ->
                    val bundle = Bundle()
                    // Value is name and id joined by a pipe, e.g. "Ali|42".
                    bundle.putString("playerName", playerInfo.playerName + "|" + playerInfo.playerId)
                    activity.sendScreenViewEvent(source, bundle)
                }
            }
            binding.playerImage.loadWithGlide(
                playerInfo.imageUrl,
                com.sysabex.resourcemodule.R.drawable.default_uniform,
                failFunc
            )
            // A URL containing "asset" always gets the number fallback, whatever Glide's load
            // does.
            if (playerInfo.imageUrl.contains("asset"))
                failFunc.invoke()

            // All three bars animate again on every emission, not only on the first one.
            setAnimation(
                binding.p1.funProgress, playerInfo.generalFirstElevenPercent
            )
            setAnimation(
                binding.p2.funProgress, playerInfo.generalGoalPercent
            )
            setAnimation(
                binding.p3.funProgress, playerInfo.generalTimePercent
            )
        })
        // Applies the model binding now rather than on the next frame.
        binding.executePendingBindings()
        SspManager.getInstance().requestStickyBanner(
            adUnit = "ad.bannerPlayerDetailSticky",
            bannerSize = Size(320, 100),
            viewGroup = requireView().findViewById(R.id.banner_layout)
        ) { bannerAd ->
            if (bannerAd == null) { // no SSP banner, fall back to the regular banner
                // Views are touched on the main dispatcher inside this fallback.
                CoroutineScope(Dispatchers.Main).launch {
                    // By the time this runs, the view may be destroyed; then no banner is shown.
                    val bannerLayout = getView()?.findViewById<FrameLayout>(R.id.banner_layout) ?: return@launch
                    AdvertisementManager.getInstance().showSingleBannerAd(
                        "ad.bannerPlayerDetailSticky",
                        activity,
                        bannerLayout
                    ) {
                        // Height is read after the banner is shown, so the TtsActivity mini player
                        // can sit above it; other hosts are left alone.
                        val bannerHeight = getView()?.findViewById<FrameLayout>(R.id.banner_layout)?.measuredHeight
                        if (activity is TtsActivity && bannerHeight != null) {
                            (activity as TtsActivity).updateMiniPlayerOffset(
                                bannerHeight
                            )
                        }
                    }
                }
            }
        }
    }
}
