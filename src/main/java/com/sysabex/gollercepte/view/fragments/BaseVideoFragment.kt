/*
 * Gives video fragments a VideoViewModel scoped to the host activity, built in onCreate through
 * the shared factory, and left null when no activity is attached.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.viewmodel.VideoViewModel

open class BaseVideoFragment : BaseFragment() {

    var mModel: VideoViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mModel = activity?.let {
            val model = ViewModelProvider(it, ViewModelFactory.getInstance()).get(VideoViewModel::class.java)
            // Only the AllVideosFragment subclass starts the all-videos load here; other
            // subclasses reuse the activity-scoped model as it is.
            if (this is AllVideosFragment){
                model.getAllVideos()
            }
            model
        }
    }

    override fun onFailCreate(isOK: Boolean) {}
}
