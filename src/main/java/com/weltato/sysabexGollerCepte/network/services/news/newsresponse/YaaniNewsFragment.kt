/*
 * Shows the current team's news in a RecyclerView, with banner ad slots mixed in and a sticky
 * banner container below the list. onViewCreated gets a NewsViewModel and observes its news list,
 * its source list and its loading flag, then stores it in the newsViewModel field. onResume and a
 * return from the source selection screen then fetch through that field with second argument 0,
 * while each source-list emission fetches with 1. Each non-null news emission replaces the
 * adapter. The adapter builds its item list once, at construction, from the ad offset and period.
 */
package com.weltato.sysabexGollerCepte.network.services.news.newsresponse

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.network.services.news.yaaniresponse.YaaniNews
import com.weltato.sysabexGollerCepte.utils.reformatDateString
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData
import com.sysabex.gollercepte.view.activities.NewsSourceSelectionActivity
import com.sysabex.gollercepte.view.activities.YaaniNewsDetailActivity
import com.sysabex.gollercepte.viewmodel.NewsViewModel
import com.sysabex.utils.getInflater
import com.sysabex.utils.loadWithGlide
import com.sysabex.utils.setDivider
import com.sysabex.utils.SspManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class YaaniNewsFragment : Fragment() {

    /**
     * Set only at the end of onViewCreated, so a fetch made before then is skipped by the safe
     * call.
     */
    private var newsViewModel: NewsViewModel? = null

    private fun fetchYaaniNews() {
        // The team name is read from the app globals on every fetch, so a changed team is used by
        // the next request.
        val teamName = GollerCepteBaseApp.getInstance().globals.teamNameShort
        newsViewModel?.fetchYaaniNewsList(teamName, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code refetches, including a cancelled selection, because only the request
        // code is checked.
        if (requestCode == NEWS_SOURCE_SELECTION_REQUEST) {
            fetchYaaniNews()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_rssnews, container, false)
    }

    override fun onResume() {
        super.onResume()
        fetchYaaniNews()
        // The mini player offset comes from the banner container's current measured height. The ad
        // fallback in onViewCreated repeats this once a banner has been shown.
        if (activity is TtsActivity) {
            val ttsActivity = (requireActivity() as TtsActivity)
            ttsActivity.updateMiniPlayerOffset(
                this.requireView().findViewById<FrameLayout>(R.id.flBannerContainerRssList).measuredHeight
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.requireView().findViewById<Button>(R.id.btnChangeSource).setOnClickListener {
            // Started for a result with NEWS_SOURCE_SELECTION_REQUEST so that onActivityResult can
            // match it and refetch.
            startActivityForResult(
                Intent(context, NewsSourceSelectionActivity::class.java),
                NEWS_SOURCE_SELECTION_REQUEST
            )
        }

        val rvNews = this.requireView().findViewById<RecyclerView>(R.id.rvRSSNews)
        rvNews.setDivider(R.drawable.divider_vertical)

        // This local shadows the field. Its observers are tied to viewLifecycleOwner, so they stop
        // when the view is destroyed and are registered again if the view is recreated.
        val newsViewModel = ViewModelFactory.getInstance().create(NewsViewModel::class.java)
        newsViewModel.yaaniNewsList.observe(viewLifecycleOwner, { yaaniNewsList ->
            if (yaaniNewsList == null) {
                this.requireView().findViewById<ConstraintLayout>(R.id.clEmptyData).visibility = View.VISIBLE

                // The list is hidden only when an adapter exists and holds no items. With no
                // adapter yet, the RecyclerView keeps its current visibility. The cast assumes
                // that only YaaniNewsRvAdapter is ever set here.
                if (this.requireView().findViewById<RecyclerView>(R.id.rvRSSNews).adapter != null
                    && (this.requireView().findViewById<RecyclerView>(R.id.rvRSSNews).adapter as YaaniNewsRvAdapter).itemCount == 0
                ) {
                    this.requireView().findViewById<RecyclerView>(R.id.rvRSSNews).visibility = View.GONE
                }
            } else {
                this.requireView().findViewById<ConstraintLayout>(R.id.clEmptyData).visibility = View.GONE
                this.requireView().findViewById<RecyclerView>(R.id.rvRSSNews).apply {
                    // A new adapter on every emission rebuilds all rows and banner slots from
                    // scratch rather than updating the old list.
                    adapter = YaaniNewsRvAdapter(yaaniNewsList)
                    layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    visibility = View.VISIBLE
                }
            }
        })
        newsViewModel.newsSourcesLiveData.observe(viewLifecycleOwner, {
            val teamName = GollerCepteBaseApp.getInstance().globals.teamNameShort
            // This goes through the field rather than the local. By the time the observer is first
            // called, the field has been assigned.
            this.newsViewModel?.fetchYaaniNewsList(teamName, 1)
        })
        newsViewModel.isLoading.observe(viewLifecycleOwner, { isLoading ->
            val activity = requireActivity() as BaseActivity
            if (isLoading) {
                activity.showProgress()
            } else {
                activity.dismissProgress()
            }
        })
        this.newsViewModel = newsViewModel

        // Asks for a 320 by 100 sticky banner in the bottom container. The callback receives null
        // when no ad is delivered.
        SspManager.getInstance().requestStickyBanner(
            "ad.bannerRSSSticky",
            Size(320, 100),
            this@YaaniNewsFragment.requireView().findViewById(R.id.flBannerContainerRssList)
        ) { ad ->
            // No sticky banner was delivered: fall back to a single banner ad
            if (ad == null) {
                // The fallback runs on the main dispatcher and stops early if the fragment's view
                // no longer exists.
                CoroutineScope(Dispatchers.Main).launch {
                    val fragmentView = this@YaaniNewsFragment.view ?: return@launch
                    val advertisementManager = AdvertisementManager.getInstance()
                    advertisementManager.showSingleBannerAd(
                        "ad.bannerRSSSticky",
                        this@YaaniNewsFragment.activity,
                        fragmentView.findViewById(R.id.flBannerContainerRssList)
                    ) {
                        // The offset is recomputed after the fallback banner appears, but only
                        // while the fragment is visible and hosted by a TtsActivity.
                        if (this@YaaniNewsFragment.isVisible && this@YaaniNewsFragment.activity is TtsActivity) {
                            val ttsActivity = (this@YaaniNewsFragment.requireActivity() as TtsActivity)
                            ttsActivity.updateMiniPlayerOffset(
                                this@YaaniNewsFragment.requireView().findViewById<FrameLayout>(R.id.flBannerContainerRssList).measuredHeight
                            )
                        }
                    }
                }
            }
        }
    }

    inner class YaaniNewsRvAdapter(yaaniList: ArrayList<YaaniNews>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * One timestamp is shared by all rows of this adapter, so a click on any row blocks clicks
         * on every row for 500 ms.
         */
        private var lastTimeClicked: Long = 0
        private fun isClickDisabled(): Boolean {
            // Example: a click at 1000 ms is accepted and recorded. A click at 1300 ms is rejected
            // (300 < 500) and does not update the timestamp. A click at 1600 ms is accepted (600
            // >= 500).
            if (SystemClock.elapsedRealtime() - lastTimeClicked < 500) return true
            lastTimeClicked = SystemClock.elapsedRealtime()
            return false
        }

        private inner class YaaniData(val yaaniNews: YaaniNews) : RecyclerViewItemData

        private inner class BannerData : RecyclerViewItemData

        val items = arrayListOf<RecyclerViewItemData>()

        /**
         * These two values decide where banner slots are placed among the news rows in init.
         */
        val bannerFirstIndex = AdvertisementManager.getInstance().getBannerListOffset("ad.bannerRSSList")
        val bannerPeriod = AdvertisementManager.getInstance().getBannerListPeriod("ad.bannerRSSList")

        init {
            // Insert a banner slot at the configured offset and then after every bannerPeriod news items
            yaaniList.forEach { item ->
                if (items.size - bannerFirstIndex >= 0 && (items.size - bannerFirstIndex).toDouble() % (bannerPeriod + 1) == 0.toDouble()) {
                    items.add(BannerData())
                }
                items.add(YaaniData(item))
            }
        }

        private fun getItem(position: Int): RecyclerViewItemData {
            return items[position]
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is YaaniViewHolder -> holder.bindTo(getItem(position))
                is BannerViewHolder -> holder.bindTo()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // viewType equals the position because getItemViewType returns the position, so the
            // item at that index picks the layout. Each position therefore has its own type, and
            // holders are not shared between positions.
            val item = getItem(viewType)
            return when (item) {
                is BannerData -> {
                    val v = parent.getInflater().inflate(R.layout.item_banner, parent, false)
                    BannerViewHolder(v)
                }
                is YaaniData -> {
                    val v = parent.getInflater().inflate(R.layout.item_rss_news, parent, false)
                    YaaniViewHolder(v)
                }
                else -> throw RuntimeException("Data type is not valid!")
            }
        }

        override fun getItemViewType(position: Int): Int {
            // This lets onCreateViewHolder recover the item from viewType. It has to stay in step
            // with the lookup there.
            return position
        }

        private inner class YaaniViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val imgYaaniNews = itemView.findViewById<ImageView>(R.id.imgRssNews)
            private val tvYaaniTitle = itemView.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvRssTitle)
            private val tvYaaniBody = itemView.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvRssBody)
            private val tvYaaniDate = itemView.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvRssDate)
            private val tvYaaniSource = itemView.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvRssSource)

            fun bindTo(data: RecyclerViewItemData) {
                // Only positions holding YaaniData get this holder, so the cast matches the data
                // passed in.
                val yaaniNews = (data as YaaniNewsRvAdapter.YaaniData).yaaniNews

                val requestOptions = RequestOptions()
                    .error(R.drawable.ic_rss_place_holder).transform(CenterCrop(), RoundedCorners(25))
                    .placeholder(R.drawable.ic_rss_place_holder)
                // Null fields are skipped, leaving the layout's default image or text in place.
                yaaniNews.thumbnail?.let { thumbnail ->
                    imgYaaniNews.loadWithGlide(thumbnail, requestOptions)
                }
                yaaniNews.title?.let { title ->
                    tvYaaniTitle.text = title
                }
                yaaniNews.summary?.let { summary ->
                    tvYaaniBody.text = summary
                }
                // The publication date is parsed as day.month.full-year with time and shown as
                // day.month.two-digit-year without the time.
                yaaniNews.pubDate?.let { pubDate ->
                    tvYaaniDate.text =
                        pubDate.reformatDateString("dd.MM.yyyy HH:mm:ss", "dd.MM.yy")
                }
                yaaniNews.displayURL?.let { source ->
                    tvYaaniSource.text = source
                }

                itemView.setOnClickListener {
                    if (isClickDisabled()) return@setOnClickListener
                    // Nothing happens if the fragment has no context or the item has no url.
                    // Otherwise the detail screen opens with the url and the fixed label
                    // "BASINDAN".
                    this@YaaniNewsFragment.context?.let { context ->
                        yaaniNews.url?.let { url ->
                            context.startActivity(
                                YaaniNewsDetailActivity.newIntent(
                                    context,
                                    url,
                                    "BASINDAN"
                                )
                            )
                        }
                    }
                }
            }
        }

        private inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var flBannerContainer: FrameLayout = itemView.findViewById(com.sysabex.gollercepte1903.R.id.fl_banner_container)

            fun bindTo() {
                // The adapter position is passed along with the placement key and the container.
                AdvertisementManager.getInstance().showBannerAd("ad.bannerRSSList", itemView.context, flBannerContainer, adapterPosition)
            }
        }
    }

    companion object {
        /**
         * Used both to launch source selection and to recognise its result in onActivityResult.
         */
        const val NEWS_SOURCE_SELECTION_REQUEST = 78

        const val POSITION_KEY = "_key_order"

        @JvmStatic
        fun newInstance() = YaaniNewsFragment()
    }
}
