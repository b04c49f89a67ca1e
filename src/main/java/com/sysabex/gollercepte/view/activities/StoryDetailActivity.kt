package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.weltato.sysabexGollerCepte.network.services.video.StoryVideoRow
import com.sysabex.gollercepte.view.adapters.StoryFragmentAdapter
import com.sysabex.gollercepte.view.fragments.StoryFragment
import com.sysabex.gollercepte1903.R
import com.sysabex.widget.SwipeBlockableViewPager

/**
 * The story player: a page per match of the story strip, opened at the one tapped. The page
 * shown plays its match's videos in turn and then moves the pager on.
 */
class StoryDetailActivity : BaseActivity() {

    var viewPagerStory: SwipeBlockableViewPager? = null
    private var matches: Array<StoryVideoRow> = emptyArray()

    companion object {
        private const val KEY_MATCHES = "storyMatches"
        private const val KEY_POSITION = "storyPosition"

        fun createIntent(context: Context, matches: Array<StoryVideoRow>, position: Int): Intent =
            Intent(context, StoryDetailActivity::class.java)
                .putExtra(KEY_MATCHES, matches)
                .putExtra(KEY_POSITION, position)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_detail)
        matches = intent.getSerializableExtra(KEY_MATCHES) as? Array<StoryVideoRow> ?: return finish()
        val pager = findViewById<SwipeBlockableViewPager>(R.id.pagerStory)
        pager.adapter = StoryFragmentAdapter(supportFragmentManager, matches)
        pager.currentItem = intent.getIntExtra(KEY_POSITION, 0)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = startStory(position)
        })
        // The first page's fragment exists only once the pager has been laid out.
        pager.post { startStory(pager.currentItem) }
        viewPagerStory = pager
    }

    /** Moves on to the next match's story. */
    fun playNext() {
        viewPagerStory?.let { it.currentItem = it.currentItem + 1 }
    }

    /** The story of the page at position starts again from its first video. */
    private fun startStory(position: Int) {
        supportFragmentManager.fragments.filterIsInstance<StoryFragment>()
            .firstOrNull { it.view != null && it.arguments?.getSerializable("StoryMatch") == matches[position] }
            ?.onVisibleUser()
    }
}
