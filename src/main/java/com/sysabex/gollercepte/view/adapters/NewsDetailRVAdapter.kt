/*
 * A RecyclerView adapter that shows full news articles, one list item per NewsDetailResponse added
 * through addData. Each item wraps the response together with a banner flag that is read from
 * AdvertisementManager when the item is added. bindTo fills the item's views, parses the HTML
 * body, splits it across two text views and builds galleries from the response's image lists. It
 * also wires taps on comments, share, video, the reader button and banner placeholders back to the
 * host's callbacks. Taps within one holder share an 800 ms debounce, and attaching or detaching a
 * holder reports the title text it shows.
 */
package com.sysabex.gollercepte.view.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.rd.PageIndicatorView
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.network.services.news.newsdetailresponse.NewsDetailResponse
import com.weltato.sysabexGollerCepte.utils.reformatDateString
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData
import com.sysabex.gollercepte.viewmodel.NewsDetailViewModel
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.convertViewToDrawable
import com.sysabex.utils.getNewApiDrawable
import com.sysabex.utils.loadWithGlide
import com.sysabex.utils.ShareContentHelper
import com.sysabex.utils.subSequenceAfter
import com.sysabex.utils.subSequenceBefore

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class NewsDetailRVAdapter(
    val commentClickCallback: ((String?, String?) -> Unit),
    val shareClickCallback: ((Bundle?) -> Unit),
    val videoCallback: ((String?) -> Unit),
    val galleryCallback: ((ArrayList<String>?) -> Unit),
    val viewAttachedToWindowCallback: ((String) -> Unit),
    val viewDetachedFromWindowCallback: ((String) -> Unit),
    val newsReadCallback: ((NewsDetailResponse, Boolean) -> Unit),
    val bannerPlaceHolderCallback: PlaceHolderClickListener,
    val mModel: NewsDetailViewModel?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every element must be a NewsItemDataData, because findItemPosition, onCreateViewHolder and
     * bindTo all cast or check for that type. Any other RecyclerViewItemData would make them
     * throw.
     */
    var recyclerViewItemData = ArrayList<RecyclerViewItemData>()

    interface PlaceHolderClickListener {
        fun onGoalMBClicked()
        fun onPackagesClicked()
        fun onGameClicked()
    }

    /**
     * The ad flag is read once, when the item is added, and stored with it. notifyDataSetChanged
     * then rebinds every item, not just the new one.
     */
    fun addData(news: NewsDetailResponse) {
        val hasTopBanner = AdvertisementManager.getInstance().isEnabled("ad.bannerNewsList")
        recyclerViewItemData.add(NewsItemDataData(news, hasTopBanner))
        notifyDataSetChanged()
    }

    /**
     * Returns -1 when no item has this newsId, or the first match if the id appears more than
     * once.
     */
    fun findItemPosition(id: String): Int = recyclerViewItemData.indexOfFirst { (it as NewsItemDataData).newsData.newsId == id }

    override fun getItemCount() = recyclerViewItemData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NewsViewHolder) {
            holder.bindTo(recyclerViewItemData[position], commentClickCallback, shareClickCallback, videoCallback, galleryCallback, newsReadCallback)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_news_detail, parent, false)
        // getItemViewType returns the position, so viewType here is really an index into
        // recyclerViewItemData. The check fails, and the method throws, for any item that is not a
        // NewsItemDataData.
        when (recyclerViewItemData[viewType] !is NewsItemDataData) {
            true -> throw RuntimeException("There is no type that matches the type $viewType + make sure your using types correctly")
            else -> {}
        }
        return NewsViewHolder(layoutView)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is NewsViewHolder) {
            // Reports the title text as currently shown in the holder, not the news id, so the
            // callback receives whatever bindTo last put there.
            val subtitle = holder.itemView.findViewById<TextView>(R.id.tvNewsTitle).text.toString()
            viewAttachedToWindowCallback.invoke(subtitle)
        }

    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is NewsViewHolder) {
            val subThumbnail = holder.itemView.findViewById<TextView>(R.id.tvNewsTitle).text.toString()
            viewDetachedFromWindowCallback.invoke(subThumbnail)
        }
    }

    /**
     * The id equals the position. Because addData only appends, an item keeps the same position
     * and id.
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * Each position gets its own view type, so a holder created for one position is only reused
     * for that same position.
     */
    override fun getItemViewType(position: Int) = position


    /**
     * hasInnerBanner is a snapshot of the ad flag taken at addData time. Later changes to the ad
     * configuration do not affect items already added.
     */
    inner class NewsItemDataData(
        val newsData: NewsDetailResponse,
        val hasInnerBanner: Boolean
    ) : RecyclerViewItemData


    inner class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.tvNewsTitle)
        val tvNewsDate = itemView.findViewById<TextView>(R.id.tvNewsDate)
        val tvCommentCount = itemView.findViewById<TextView>(R.id.tvCommentCount)
        val tvReadCount = itemView.findViewById<TextView>(R.id.tvReadCount)
        val btnReader = itemView.findViewById<TextView>(R.id.btnReader)
        val tvShare = itemView.findViewById<TextView>(R.id.tvShare)
        val tvSubtitle = itemView.findViewById<TextView>(R.id.tvSubtitle)
        val tvContent = itemView.findViewById<TextView>(R.id.tvContent)
        val tvContent2 = itemView.findViewById<TextView>(R.id.tvContent2)
        val imgNews = itemView.findViewById<ImageView>(R.id.imgNews)
        val imgPlay = itemView.findViewById<ImageView>(R.id.imgPlay)
        val flBannerContainerNewsDetail = itemView.findViewById<FrameLayout>(R.id.flBannerContainerNewsDetail)
        val imgBannerPlaceHolder = itemView.findViewById<ImageView>(R.id.img_banner_place_holder)
        private val lnrGallery = itemView.findViewById<LinearLayout>(R.id.lnrGallery)
        private val vpGallery = itemView.findViewById<ViewPager>(R.id.vpGallery)
        private val indicator: PageIndicatorView = itemView.findViewById(R.id.indicator)
        /**
         * This is set on every bindTo. prepareGallery does nothing while it is still null.
         */
        private var galleryCallback: ((ArrayList<String>?) -> Unit)? = null

        /**
         * Null when either the news or its newsId is null. In that case getSharableData returns no
         * Bundle.
         */
        private fun createShareUrl(news: NewsDetailResponse?): String? = news?.newsId?.let {
            ShareContentHelper.createShareUrl(itemView.context, ShareContentHelper.UrlType.NEWS, it)
        }

        /**
         * createShareUrl runs twice, once to decide whether a Bundle is built at all and once for
         * the "url" value. The "image" entry holds whatever imgNews currently shows, saved to the
         * cache by saveImage.
         */
        private fun getSharableData(news: NewsDetailResponse?) = createShareUrl(news)?.let {
            Bundle().apply {
                putString("title", news?.title ?: "")
                putString("url", createShareUrl(news))
                putParcelable("image", saveImage(imgNews.convertViewToDrawable()))
            }
        }

        /**
         * Always writes to the same cache file, so each share overwrites the previous image. Only
         * IOException is caught, and then the method returns null. When image is null, the file is
         * still created and its Uri returned. PNG is lossless, so the quality value 90 has no
         * effect.
         */
        private fun saveImage(image: Bitmap?): Uri? {
            val imagesFolder = File(itemView.context.cacheDir, "images")
            var uri: Uri? = null
            try {
                imagesFolder.mkdirs()
                val file = File(imagesFolder, "shared_image.png")

                FileOutputStream(file).use { stream ->
                    image?.compress(Bitmap.CompressFormat.PNG, 90, stream)
                    stream.flush()
                }
                uri = FileProvider.getUriForFile(itemView.context, "com.sysabex.gollercepte1903.fileProvider", file)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return uri
        }

        /**
         * Holds the time of the last accepted tap. One value is shared by the comment, share,
         * video and gallery taps of this holder.
         */
        private var lastTimeClicked: Long = 0

        /**
         * Debounce: accepted taps record the time, rejected ones do not. Example: an accepted tap
         * at 1000 ms blocks a tap at 1500 ms (a gap of 500). A tap at 1900 ms passes (a gap of
         * 900) and becomes the new reference time.
         */
        private fun isClickDisabled(): Boolean {
            if (SystemClock.elapsedRealtime() - lastTimeClicked < 800L) {
                return true
            }
            lastTimeClicked = SystemClock.elapsedRealtime()
            return false
        }

        @SuppressLint("SetTextI18n")
        internal fun bindTo(
            recyclerViewItemData: RecyclerViewItemData,
            commentClickCallback: ((String?, String?) -> Unit),
            shareClickCallback: ((Bundle?) -> Unit),
            videoCallback: ((String?) -> Unit),
            galleryCallback: ((ArrayList<String>?) -> Unit),
            newsReadCallback: ((NewsDetailResponse, Boolean) -> Unit)
        ) {
            // Stored so that prepareGallery, including the delayed call below, can open the full
            // gallery.
            this.galleryCallback = galleryCallback
            val data = recyclerViewItemData as NewsItemDataData
            val newsData = data.newsData
            title.text = newsData.title
            imgNews.loadWithGlide(newsData.image)
            val content = newsData.body ?: ""
            // While parsing, Html.fromHtml calls ImageGet.getDrawable for each inline image, which
            // appends its source to newsData.htmlImageList. That list therefore fills up as a side
            // effect of binding. trim removes leading and trailing whitespace before the body is
            // split.
            val parsed = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY, ImageGet(itemView.context, newsData.htmlImageList), null)
                else -> Html.fromHtml(content, ImageGet(itemView.context, newsData.htmlImageList), null)
            }.trim()
            // ImageGet collects the inline image sources while parsing; show them as a gallery afterwards
            Handler().postDelayed({
                // This runs 500 ms after binding. When the body had inline images, the gallery
                // built from galleryImages at the end of bindTo is replaced by one built from
                // htmlImageList.
                if (newsData.htmlImageList.isNotEmpty())
                    this.prepareGallery(newsData.htmlImageList)
            }, 500)


            // A null or empty headline leaves tvSubtitle with whatever text it already holds.
            if (!newsData.headLine.isNullOrEmpty())
                tvSubtitle.text = newsData.headLine

            // A body containing a newline is split into two TextViews around it. Only in that case
            // do the views get LinkMovementMethod, which makes their links tappable. Otherwise the
            // whole body goes into tvContent and tvContent2 is hidden.
            when (parsed.contains(("\n"))) {
                true -> {
                    tvContent.text = parsed.subSequenceBefore("\n")
                    tvContent.movementMethod = LinkMovementMethod()
                    tvContent2.movementMethod = LinkMovementMethod()
                    tvContent2.visibility = View.VISIBLE
                    tvContent2.text = parsed.subSequenceAfter("\n")
                }
                false -> {
                    tvContent.text = parsed
                    tvContent2.visibility = View.GONE
                }
            }

            // The reader listener is attached either way. When TTS is inactive the button is
            // dimmed to 0.4 alpha, and the callback receives false so the host can decide what to
            // do.
            btnReader.isClickable = newsData.newsTtsDTO?.active == true
            btnReader.setOnClickListener { newsReadCallback.invoke(newsData, newsData.newsTtsDTO?.active == true) }
            btnReader.alpha = when (newsData.newsTtsDTO?.active == true) {
                true -> 1.0f
                false -> 0.4f
            }
            tvCommentCount.text = tvCommentCount.context.getString(R.string.format_comment).format(newsData.commentCount?.count)
            tvCommentCount.setOnClickListener {
                if (isClickDisabled()) return@setOnClickListener
                commentClickCallback.invoke(newsData.newsId, newsData.title)
            }
            // A null readCount is shown as the text "null" by string interpolation.
            tvReadCount.text = "${newsData.readCount} Görüntüleme"
            newsData.date?.run {
                // Converts the server timestamp from "yyyy-MM-dd HH:mm:ss" to the short "dd.MM.yy
                // - HH:mm" form. The date text is left unchanged when date is null.
                tvNewsDate.text = this.reformatDateString("yyyy-MM-dd HH:mm:ss", "dd.MM.yy - HH:mm")
            }

            tvShare.setOnClickListener {
                if (isClickDisabled()) return@setOnClickListener
                shareClickCallback.invoke(getSharableData(newsData))
            }

            // The play icon is only ever made visible here. For a null or empty video it keeps its
            // current visibility.
            newsData.video?.run {
                if (this.isNotEmpty()) {
                    imgPlay.visibility = View.VISIBLE
                    imgPlay.setOnClickListener {
                        if (isClickDisabled()) return@setOnClickListener
                        videoCallback.invoke(newsData.video)
                    }
                }
            }

            // galleryImages are shown right away. The delayed call above may replace this gallery
            // with the inline images.
            prepareGallery(newsData.galleryImages)

            if (data.hasInnerBanner) {
                // The ad call receives adapterPosition. Its last argument hides the placeholder,
                // which is run by AdvertisementManager once it shows the banner.
                AdvertisementManager.getInstance().showBannerAd(
                    "ad.bannerNewsList",
                    flBannerContainerNewsDetail.context,
                    flBannerContainerNewsDetail,
                    adapterPosition,
                    { imgBannerPlaceHolder.visibility = View.INVISIBLE })

                // No ad loaded yet: rotate a placeholder banner by position
                if (flBannerContainerNewsDetail.height == 0) {
                    // Rotates the placeholders by position. Position 0 gives bilgi_ligi and 1
                    // gives hergol_100_mb. Position 2 gives (2-0)%3=2, so 100mb; 5 gives
                    // (5-1)%3=1, so iddaa; 8 gives (8-2)%3=0, so score. NO_POSITION (-1) has a
                    // remainder of -1 and falls to bilgi_ligi.
                    val resource = when (adapterPosition % 3) {
                        1 -> R.drawable.banner_card_hergol_100_mb
                        2 -> when ((adapterPosition - adapterPosition / 3) % 3) {
                            1 -> R.drawable.banner_card_iddaa
                            2 -> R.drawable.banner_card_100mb
                            else -> R.drawable.banner_card_score
                        }
                        else -> R.drawable.banner_card_bilgi_ligi
                    }

                    imgBannerPlaceHolder.setImageResource(resource)

                    // The drawable id is kept in the tag so the click listener can tell which
                    // placeholder was tapped. The iddaa, 100mb and score cards all lead to
                    // onPackagesClicked.
                    imgBannerPlaceHolder.tag = resource
                    imgBannerPlaceHolder.setOnClickListener {
                        val tag = it.tag
                        when {
                            tag == R.drawable.banner_card_hergol_100_mb -> {
                                bannerPlaceHolderCallback.onGoalMBClicked()
                            }
                            tag == R.drawable.banner_card_100mb -> {
                                bannerPlaceHolderCallback.onPackagesClicked()
                            }
                            tag == R.drawable.banner_card_iddaa -> {
                                bannerPlaceHolderCallback.onPackagesClicked()
                            }
                            tag == R.drawable.banner_card_score -> {
                                bannerPlaceHolderCallback.onPackagesClicked()
                            }
                            tag == R.drawable.banner_card_bilgi_ligi -> {
                                bannerPlaceHolderCallback.onGameClicked()
                            }
                        }
                    }
                }
            }
        }


        /**
         * A null list or a missing galleryCallback returns without touching the views. An empty
         * list hides the gallery.
         */
        private fun prepareGallery(images: MutableList<String>?) {
            if (images == null) return
            if (galleryCallback == null) return
            when (images.isNotEmpty()) {
                true -> {

                    // Uses the shared tap debounce. It passes a fresh ArrayList copy of the
                    // images, taken when the user taps.
                    val onTouchListener: () -> Unit = Callback@{
                        if (isClickDisabled()) return@Callback
                        galleryCallback?.invoke(ArrayList(images))
                    }

                    lnrGallery.visibility = View.VISIBLE
                    vpGallery.adapter = NewsGalleryAdapter(vpGallery.context, R.layout.news_gallery, images, onTouchListener)
                    // Keeps up to 10 pages on each side of the current one alive, so swiping
                    // through them does not recreate them.
                    vpGallery.offscreenPageLimit = 10
                    indicator.setViewPager(vpGallery)
                }
                false -> lnrGallery.visibility = View.GONE
            }
        }

    }

    /**
     * Collects each inline image source into imageList, which is the response's htmlImageList, and
     * skips sources already present. A null source is stored as an empty string.
     */
    inner class ImageGet(val context: Context, val imageList: MutableList<String>) : Html.ImageGetter {
        override fun getDrawable(source: String?): Drawable {

            if (!imageList.contains(source))
                imageList.add(source ?: "")

            // Every inline image is drawn as the same add_alert drawable. The !! throws if that
            // drawable cannot be loaded.
            val d = context.getNewApiDrawable(R.drawable.add_alert)!!
            return d

        }

    }

}
