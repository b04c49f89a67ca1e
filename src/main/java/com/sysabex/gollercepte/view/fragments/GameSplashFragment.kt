/*
 * Shows a splash screen for the game section, then moves on once game data arrives. On every
 * resume it checks connectivity: offline, it shows a dialog that closes the activity; online, it
 * shows a configured ad image or the default images and schedules navigation on a main-thread
 * handler. onPause clears that handler, and the scheduled step runs only while the fragment is
 * still resumed. Navigation then waits on the view model's application list: an empty list opens
 * an empty-state dialog, and anything else goes to game selection.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.Navigation
import com.sysabex.gollercepte1903.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.utils.Helper
import com.sysabex.utils.loadWithGlide

class GameSplashFragment : GameBaseFragment() {
    /**
     * This handler holds every pending splash timeout, so onPause can cancel them all with one
     * call.
     */
    private val splashHandler = Handler(Looper.getMainLooper())
    private fun delay(waitTime : Long){
        splashHandler.postDelayed({
           // This check covers a delay that is posted after onPause, which the removal in onPause
           // cannot catch.
           if (isResumed) startNavigation()
        },waitTime)
    }
    private fun startNavigation(){
        val nController = Navigation.findNavController(requireActivity(), R.id.game)
        mGameViewModel?.startConnection()
        // Earlier observers are cleared first because onResume can reach this more than once, and
        // each pass would otherwise add another observer that navigates.
        mGameViewModel?.liveApplicationList?.removeObservers(viewLifecycleOwner)
        mGameViewModel?.liveApplicationList?.observe(viewLifecycleOwner){
            run {
                if(mGameViewModel?.isGameInit ==true){
                    if(isOnScreen()){
                        try {
                            if(it.isNullOrEmpty()){
                                val gameFragment = GameEmptyFragment()
                                gameFragment.show(childFragmentManager,"sa")
                            }else{
                                nController.navigate(R.id.go_game_select)
                            }

                        }catch (e : IllegalArgumentException){}
                    }
                }
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_game_splash, container, false)
    }

    override fun onPause() {
        super.onPause()
        // This drops every pending delay so navigation does not start while the fragment is off
        // screen.
        splashHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        if(Helper.isOnline(requireActivity())) {
            AdvertisementManager.getInstance().let { ad ->
                if (ad.isEnabled("ad.gameSplash") && !ad.getImageUrl("ad.gameSplash").isNullOrEmpty()) {
                    requireView().findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.imageView19).visibility=View.GONE
                    requireView().findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.imageView18).visibility=View.GONE
                    requireView().findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.img_splash).visibility=View.VISIBLE
                    // Both callbacks passed to loadWithGlide schedule the same ad-configured
                    // delay, so navigation is scheduled whichever one fires.
                    requireView().findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.img_splash).loadWithGlide(ad.getImageUrl("ad.gameSplash"),null,{delay(ad.getDuration("ad.gameSplash")) },{delay(ad.getDuration("ad.gameSplash"))})

                } else{
                    requireView().findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.imageView19).visibility=View.VISIBLE
                    requireView().findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.imageView18).visibility=View.VISIBLE
                    // Without an ad, the default images stay for 200 ms before navigation starts.
                    delay(200)
                }
            }

        }else{
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage(
                getString(com.sysabex.resourcemodule.R.string.connection_not_found) + "\n" + getString(
                    com.sysabex.resourcemodule.R.string.check_internet_connection_message
                )
            )
            // OK finishes the host activity rather than retrying the connection.
            builder.setPositiveButton(com.sysabex.resourcemodule.R.string.ok) { _, _ -> activity?.finish() }
            builder.create()
            builder.show()
        }
    }
}
