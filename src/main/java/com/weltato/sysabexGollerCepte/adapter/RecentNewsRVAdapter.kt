/*
 * Builds one vertical news feed: a few header rows (an upcoming-match carousel, a story-video
 * strip, a news-settings row and, for teams other than "GC", a team/all-news toggle) followed by
 * news rows, with ad banners and a link card mixed in at regular positions. Each row is a small
 * data object in items, and its class alone decides the layout. getItemViewType hashes the class
 * name, onCreateViewHolder turns that hash back into a row of the same class, and onBindViewHolder
 * sends each holder the data it needs. The spacing values are read from AdvertisementManager in
 * init. matchVideos must be set before updateData for the story row to appear.
 */
package com.weltato.sysabexGollerCepte.adapter

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.taboola.android.TaboolaWidget
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.network.services.fixture.upcomingmatchesresponse.UpcomingMatches
import com.weltato.sysabexGollerCepte.network.services.news.newsresponse.SportNews
import com.weltato.sysabexGollerCepte.network.services.news.yaaniresponse.YaaniNews
import com.weltato.sysabexGollerCepte.network.services.video.StoryVideoRow
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.weltato.sysabexGollerCepte.utils.reformatDateString
import com.weltato.sysabexGollerCepte.utils.Utils
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData
import com.sysabex.gollercepte.view.activities.AllNewsActivity
import com.sysabex.gollercepte.view.activities.NewsDetailActivity
import com.sysabex.gollercepte.view.activities.NewsSettingsActivity
import com.sysabex.gollercepte.view.activities.YaaniNewsDetailActivity
import com.sysabex.gollercepte.view.adapters.BaseRVAdapter
import com.sysabex.gollercepte.view.adapters.StoryVideoAdapter
import com.sysabex.utils.getInflater
import com.sysabex.utils.loadWithGlide
import java.util.Locale

/**
 * onCurrentMatchOpenListener and onLoginClickedListener are only handed on to the nested carousel
 * adapters. listener is called when the user switches between team news and all news.
 */
class RecentNewsRVAdapter(
    listener: OnNewsTeamSelectionListener,
    val onCurrentMatchOpenListener: UpcomingMatchRVAdapter.OnCurrentLiveMatchOpenListener,
    val onLoginClickedListener: StoryVideoAdapter.OnLoginClickedListener? = null
) : BaseRVAdapter() {

    /**
     * Row wrappers. Each row kind has its own class because the class decides the view type. The
     * classes without fields stand for rows whose content comes from adapter state or outside
     * configuration.
     */
    inner class YaaniNewsItemData constructor(val news: YaaniNews) :
        RecyclerViewItemData
    inner class NewsItemData constructor(val news: SportNews) :
        RecyclerViewItemData


    /**
     * upcomingMatches is a var so setUpcomingMatches can swap in new data without rebuilding the
     * list.
     */
    inner class UpComingItemData constructor(var upcomingMatches: UpcomingMatches) :
        RecyclerViewItemData

    inner class StoryItemData : RecyclerViewItemData
    inner class BannerItemData : RecyclerViewItemData
    inner class TaboolaItemData : RecyclerViewItemData
    inner class YaaniItemData : RecyclerViewItemData
    inner class SettingsItemData constructor() : RecyclerViewItemData
    inner class TeamSettingsItemData constructor() : RecyclerViewItemData


    /**
     * updateData reads this to decide whether to add a story row, and StoryViewHolder reads it
     * when it is created and each time it is bound. When it is non-null, onLoginClickedListener
     * must also be non-null, or creating the story holder throws.
     */
    var matchVideos: Array<StoryVideoRow>? = null

    /**
     * This is a var, and the team settings click handlers read it only when clicked, so a
     * replacement listener takes effect without rebinding.
     */
    var listener: OnNewsTeamSelectionListener = listener
    var isYaaniEnabled = false

    interface OnNewsTeamSelectionListener {
        fun onNewsTeamSelection()


    }


    /**
     * Updates only the first UpComingItemData found, then refreshes just that position. If the
     * list has no upcoming row yet, nothing happens and no row is added; call updateData with
     * matches to add one.
     */
    fun setUpcomingMatches(matches: UpcomingMatches) {
        for (item in items) {
            if (item is UpComingItemData) {
                item.upcomingMatches = matches
                notifyItemChanged(items.indexOf(item))
                break
            }
        }
    }


    /**
     * The banner and link-card values count positions within the news list only, not adapter
     * positions, so the header rows above do not shift them. init sets them.
     */
    var isBannerEnabled = false
    var bannerFirstIndex = 0
    var bannerPeriod = 0

    var yaaniFirstIndex = 0
    var yaaniPeriod = 0


    /**
     * Rebuilds all rows in a fixed order: upcoming matches (if given), stories (if matchVideos is
     * set), settings, team settings (unless the team is "GC"), then the news. Before each news
     * item, a link card and then a banner may be inserted. Example: with bannerFirstIndex 2 and
     * bannerPeriod 5, banners go before news indices 2, 7 and 12. The modulo is done on doubles,
     * so a period of 0 gives NaN rather than throwing, and nothing is inserted. A null news list
     * leaves only the header rows.
     */
    fun updateData(
        upcomingMatches: UpcomingMatches? = null,
        yaaniNewsList: ArrayList<YaaniNews>? = null
    ) {
        items.clear()


        if (upcomingMatches != null) {
            items.add(UpComingItemData(upcomingMatches))
        }
        if (matchVideos != null) {
            items.add(StoryItemData())
        }
        items.add(SettingsItemData())
        if (GollerCepteBaseApp.getInstance().globals.teamNameShort != "GC") {
            items.add(TeamSettingsItemData())
        }

        val offset = items.size



        yaaniNewsList?.forEachIndexed { index, it ->
            val showBanner =
                index - bannerFirstIndex >= 0 && (index - bannerFirstIndex).toDouble() % bannerPeriod == 0.0
            val showITuneCard =
                index - yaaniFirstIndex >= 0 && (index - yaaniFirstIndex).toDouble() % yaaniPeriod == 0.0
            // When both the card and the banner fall on the same index, the card comes first.
            if (isYaaniEnabled && showITuneCard) items.add(
                YaaniItemData()
            )
            if (isBannerEnabled && showBanner) items.add(
                BannerItemData()
            )
            items.add(YaaniNewsItemData(it))
        }

        // Every row may have moved, so the whole list is invalidated rather than single positions.
        notifyDataSetChanged()
    }

    /**
     * The id equals the position, so it names a slot and not the row's content. It changes
     * whenever updateData shifts rows.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each row class is its own view type, so onCreateViewHolder can find a row of that class, and
     * holders are only recycled between rows of one class, also after updateData.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].javaClass.name.hashCode()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType identifies a row class (see getItemViewType), so this reads a row of that class.
        // Any row class not listed throws rather than falling back to a default layout.
        return when (items.first { it.javaClass.name.hashCode() == viewType }) {
            is UpComingItemData -> {
                // The upcoming and story rows use the same layout, and each holder fills its
                // rv_match_list with a different adapter.
                val itemView =
                    viewGroup.getInflater().inflate(R.layout.item_inner_match_rv, viewGroup, false)
                UpcomingViewHolder(itemView)
            }
            is StoryItemData -> {
                val itemView =
                    viewGroup.getInflater().inflate(R.layout.item_inner_match_rv, viewGroup, false)
                StoryViewHolder(itemView)
            }
            is SettingsItemData -> {
                val itemView =
                    viewGroup.getInflater()
                        .inflate(R.layout.item_settings, viewGroup, false)
                SettingsViewHolder(itemView)
            }
            is TeamSettingsItemData -> {
                val itemView =
                    viewGroup.getInflater()
                        .inflate(R.layout.item_team_settings, viewGroup, false)
                TeamSettingsViewHolder(itemView)
            }
            is YaaniNewsItemData -> {
                val itemView =
                    viewGroup.getInflater()
                        .inflate(R.layout.item_main_rss_news, viewGroup, false)
                YaaniNewsViewHolder(itemView)
            }

            is NewsItemData -> {
                val itemView = viewGroup.getInflater().inflate(R.layout.item_main_news, viewGroup, false)
                NewsViewHolder(itemView)
            }
            is BannerItemData -> {
                val itemView = viewGroup.getInflater().inflate(R.layout.item_banner, viewGroup, false)
                BannerViewHolder(itemView)
            }
            is TaboolaItemData -> {
                val itemView = viewGroup.getInflater().inflate(R.layout.item_taboola, viewGroup, false)
                TaboolaViewHolder(itemView)
            }
            is YaaniItemData -> {
                val itemView =
                    viewGroup.getInflater().inflate(R.layout.item_rss_card, viewGroup, false)
                YaaniViewHolder(itemView)
            }
            else -> throw RuntimeException("Invalid data type")
        }
    }

    /**
     * Data-carrying rows get their row object by position. The other holders bind from adapter
     * state or do their own setup. A holder type not listed here is left unbound.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is UpcomingViewHolder -> viewHolder.bindTo(getItemData(position))
            is StoryViewHolder -> viewHolder.bindTo()
            is SettingsViewHolder -> viewHolder.bindTo()
            is TeamSettingsViewHolder -> viewHolder.bindTo()
            is NewsViewHolder -> viewHolder.bindTo(getItemData(position))
            is YaaniNewsViewHolder -> viewHolder.bindTo(getItemData(position))
            is BannerViewHolder -> viewHolder.bindTo()
            is TaboolaViewHolder -> viewHolder.bindTo()
            is YaaniViewHolder -> viewHolder.bindTo()
        }
    }

    /**
     * Owns a horizontal nested list whose adapter is created once per holder and reused across
     * binds, so rebinding only feeds in new matches.
     */
    inner class UpcomingViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val rvMatchList: RecyclerView = itemView.findViewById(R.id.rv_match_list)
        private var mUpcomingMatchRVAdapter: UpcomingMatchRVAdapter? = null
        private val mLayoutManager: LinearLayoutManager =
            LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

        init {
            mUpcomingMatchRVAdapter = UpcomingMatchRVAdapter(onCurrentMatchOpenListener)
            rvMatchList.setHasFixedSize(true)
            rvMatchList.adapter = mUpcomingMatchRVAdapter
            rvMatchList.layoutManager = mLayoutManager
            // Makes flings settle on a single card. It is attached once in init because a
            // RecyclerView that already has a fling listener refuses a second snap helper.
            PagerSnapHelper().attachToRecyclerView(rvMatchList)
        }

        fun bindTo(recyclerViewItemData: RecyclerViewItemData) {
            when (recyclerViewItemData) {
                is UpComingItemData -> {
                    mUpcomingMatchRVAdapter!!.setUpcomingMatches(recyclerViewItemData.upcomingMatches)
                    // On each bind, the carousel jumps to the match given by openItemPosition
                    // instead of keeping the scroll offset left by the previous row.
                    mLayoutManager.scrollToPosition(recyclerViewItemData.upcomingMatches.openItemPosition)
                }

            }
        }
    }

    inner class StoryViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val rvStoryList: RecyclerView = itemView.findViewById(R.id.rv_match_list)
        /**
         * Captures matchVideos when the holder is made. bindTo pushes the current value again, so
         * later changes to matchVideos show up on rebind.
         */
        private val mStoryVideoAdapter = StoryVideoAdapter(matchVideos, onLoginClickedListener!!)

        init {
            rvStoryList.adapter = mStoryVideoAdapter
            rvStoryList.layoutManager =
                LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        }

        fun bindTo() {
            mStoryVideoAdapter.setMatches(matchVideos)
        }
    }

    inner class NewsViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val newsItemImage: AppCompatImageView = itemView.findViewById(R.id.news_item_image)
        private val newsItemTitle: AppCompatTextView = itemView.findViewById(R.id.news_item_title)
        private val cvNewsItem: CardView = itemView.findViewById(R.id.cv_news_item)

        fun bindTo(recyclerViewItemData: RecyclerViewItemData) {
            if (recyclerViewItemData is NewsItemData) {
                val requestOptions = RequestOptions()
                    .centerCrop()
            // The picture is center-cropped, fades in over 300 ms, and a copy at one tenth of the
            // size is shown first as a placeholder.
            Glide.with(newsItemImage.context)
                .setDefaultRequestOptions(requestOptions)
                .load(recyclerViewItemData.news.image)
                    .transition(DrawableTransitionOptions().crossFade(300))
                .thumbnail(0.1f).into(newsItemImage)
                val title = recyclerViewItemData.news.title
                // Trimming with <= ' ' strips spaces and control characters from both ends of the
                // title.
                newsItemTitle.text = title.trim { it <= ' ' }

                // Before Lollipop the card is drawn with square corners and no corner overlap
                // padding. From Lollipop on it gets an 8 dp radius converted to pixels.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    cvNewsItem.preventCornerOverlap = false
                    cvNewsItem.radius = 0f
                } else {
                    cvNewsItem.preventCornerOverlap = true
                    cvNewsItem.radius = Utils.dpToPixel(cvNewsItem.context, 8).toFloat()
                }
                // The click handler is set again on every bind so that a recycled view opens the
                // news it now shows.
                itemView.setOnClickListener { view: View ->
                    view.context.startActivity(
                        NewsDetailActivity.newIntent(
                            view.context,
                            recyclerViewItemData.news.newsId,
                            "News", "Güncel",
                            NewsDetailActivity.IntentType.Internal
                        )
                    )
                }
            }
        }
    }

    inner class YaaniNewsViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val newsItemImage: AppCompatImageView = itemView.findViewById(R.id.news_item_image)
        private val newsItemDate: AppCompatTextView = itemView.findViewById(R.id.news_item_date)
        private val newsItemSource: AppCompatTextView = itemView.findViewById(R.id.news_item_source)
        private val newsItemTitle: AppCompatTextView = itemView.findViewById(R.id.news_item_title)

        fun bindTo(recyclerViewItemData: RecyclerViewItemData) {
            if (recyclerViewItemData is YaaniNewsItemData) {
                val requestOptions = RequestOptions()
                    .transform(CenterCrop(), RoundedCorners(25))
                newsItemImage.loadWithGlide(recyclerViewItemData.news.thumbnail, requestOptions)

                // A null title, source or date leaves the text view empty.
                newsItemTitle.text = recyclerViewItemData.news.title?.trim { c -> c <= ' ' }
                newsItemSource.text = recyclerViewItemData.news.displayURL
                // reformatDateString receives the two date patterns. A null pubDate leaves the
                // date empty.
                newsItemDate.text = recyclerViewItemData.news.pubDate?.reformatDateString("dd.MM.yyyy", "dd.MM.yy")

                // Tapping a news item with no url does nothing. A missing title is replaced by
                // "BASINDAN" when the detail screen opens.
                itemView.setOnClickListener { view: View ->
                    recyclerViewItemData.news.url?.let {
                        view.context.startActivity(
                            YaaniNewsDetailActivity.newIntent(
                                view.context,
                                it,
                                recyclerViewItemData.news.title ?: "BASINDAN",
                                recyclerViewItemData.news.displayURL
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * The widget is set up and asked for content on each bind. Its placement name includes
     * adapterPosition, so each slot in the list gets its own placement.
     */
    inner class TaboolaViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private var taboolaWidget: TaboolaWidget = itemView.findViewById(R.id.taboolaWidget)
        fun bindTo() {
            taboolaWidget.setPublisher(taboolaWidget.context.resources.getString(R.string.id_taboola)) //an id associated with your app
                .setPageType("home") //page type
                .setPageUrl("public-web-url-which-reflects-the-current-content") //the url of your page
                .setPlacement("homepage thumbnails $adapterPosition") //placement name
                .setMode("thumbnails-a") //the id of the mode
                .setTargetType("mix") //Set a behavior target type
            val extraProperties = HashMap<String, String>()
            extraProperties["useOnlineTemplate"] = true.toString()
            taboolaWidget.setExtraProperties(extraProperties)
            taboolaWidget.fetchContent()

        }
    }


    inner class YaaniViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {


        /**
         * The whole card is clickable and opens AllNewsActivity with the argument 2.
         */
        fun bindTo() {
            itemView.setOnClickListener {
            it.context.startActivity(
                    AllNewsActivity.newIntent(
                        it.context,
                        2
                    )
            )
        }
    }
    }

    inner class BannerViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private var flBannerContainer: FrameLayout =
            itemView.findViewById(com.sysabex.gollercepte1903.R.id.fl_banner_container)
        /**
         * adapterPosition is passed to showBannerAd together with the container, so the banner at
         * each list slot can be told apart.
         */
        fun bindTo() {
            val pos = adapterPosition
            AdvertisementManager.getInstance().showBannerAd("ad.bannerNewsList",itemView.context, flBannerContainer, pos)
        }

    }

    inner class SettingsViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Only the lnrbSettings area responds to taps, not the rest of the row.
         */
        private var lnrbSettings: LinearLayout = itemView.findViewById(R.id.lnrbSettings)

        fun bindTo() {
            lnrbSettings.setOnClickListener { view: View ->
                view.context.startActivity(
                    NewsSettingsActivity.newIntent(view.context)
                )
            }
        }

    }

    /**
     * A two-way toggle. The chosen option gets a white background and the other gets the tinted
     * theme color. The choice is stored under the "newsTeam" preference, where "gc" means all
     * news.
     */
    inner class TeamSettingsViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private var teamNewsSettings: TextView = itemView.findViewById(R.id.team_news_settings)
        private var allNewsSettings: TextView = itemView.findViewById(R.id.all_news_settings)

        fun bindTo() {
            // With no stored value, the default is the app's own team short name in lower case, so
            // the team option starts out selected. Colors are set on every bind because the holder
            // may be recycled from an earlier state.
            if (PrefsEncrypted.getString(
                    "newsTeam",
                    GollerCepteBaseApp.getInstance().globals.teamNameShort.lowercase(Locale.getDefault())
                ) == "gc"
            ) {
                allNewsSettings.setBackgroundColor(Color.parseColor("#FFFFFF"))
                teamNewsSettings.setBackgroundColor(
                    teamNewsSettings.resources.getColor(R.color.team_theme_main_color_20_alpha))
            } else {
                teamNewsSettings.setBackgroundColor(Color.parseColor("#FFFFFF"))
                allNewsSettings.setBackgroundColor(
                    allNewsSettings.resources.getColor(R.color.team_theme_main_color_20_alpha))
            }
            // Recolors at once, saves the team key, then calls listener.onNewsTeamSelection so the
            // caller can reload the news for that choice.
            teamNewsSettings.setOnClickListener {
                teamNewsSettings.setBackgroundColor(Color.parseColor("#FFFFFF"))
                allNewsSettings.setBackgroundColor(
                    allNewsSettings.resources.getColor(R.color.team_theme_main_color_20_alpha))
                PrefsEncrypted.putString(
                    "newsTeam",
                    GollerCepteBaseApp.getInstance().globals.teamNameShort.lowercase(Locale.getDefault())
                )
                listener.onNewsTeamSelection()
            }
            // Same steps as the team button, but stores "gc" to select all news.
            allNewsSettings.setOnClickListener {
                allNewsSettings.setBackgroundColor(Color.parseColor("#FFFFFF"))
                teamNewsSettings.setBackgroundColor(
                    teamNewsSettings.resources.getColor(R.color.team_theme_main_color_20_alpha))
                PrefsEncrypted.putString(
                    "newsTeam", "gc"
                )
                listener.onNewsTeamSelection()
            }


        }


    }


    /**
     * Runs after the property initializers above, so these values replace their false and 0
     * defaults before any updateData call. The start offsets use different keys depending on
     * whether the team is "GC". The periods and enabled flags always come from the main keys.
     */
    init {
        val manager = AdvertisementManager.getInstance()
        isBannerEnabled = manager.isEnabled("ad.bannerYaaniNewsList")
        bannerFirstIndex =
            if (GollerCepteBaseApp.getInstance().globals.teamNameShort == "GC") manager.getBannerListOffset("ad.bannerYaaniNewsList") else manager.getBannerListOffset(
                "ad.bannerYaaniNewsList2"
            )
        bannerPeriod = manager.getBannerListPeriod("ad.bannerYaaniNewsList")
        yaaniFirstIndex =
            if (GollerCepteBaseApp.getInstance().globals.teamNameShort == "GC") manager.getBannerListOffset("feature.bannerYaaniCard") else manager.getBannerListOffset(
                "feature.bannerYaaniCard2"
            )
        yaaniPeriod = manager.getBannerListPeriod("feature.bannerYaaniCard")
        isYaaniEnabled = manager.isEnabled("feature.bannerYaaniCard")
    }


}
