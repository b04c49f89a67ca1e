/*
 * Shows the comment stream for one news item or match. It reads the event type, event id, page
 * size and title from the host activity's intent, loads a first page of comments over Retrofit,
 * fetches older pages on demand, and puts comments pushed over a server-sent-event stream at the
 * top. Fetched pages and pushed comments all collect in allComments, which refreshAdapter hands to
 * the CommentRVAdapter. entryId holds the smallest id seen so far and is the cursor for the next
 * page. The stream is opened in onViewCreated and onResume and closed in onPause, onStop and
 * onDestroyView, with isSseRegistered stopping a second connect while one is open.
 */
package com.sysabex.gollercepte.view.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.weltato.sysabexGollerCepte.AccountAccessManager
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.adapter.CommentRVAdapter
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.comment.CommentCountResponse
import com.weltato.sysabexGollerCepte.network.services.comment.CommentEntryResponse
import com.weltato.sysabexGollerCepte.network.services.comment.CommentService
import com.weltato.sysabexGollerCepte.network.services.comment.UserComment
import com.weltato.sysabexGollerCepte.network.sse.SseConnectionController
import com.weltato.sysabexGollerCepte.network.sse.oksse.RealServerSentEvent
import com.weltato.sysabexGollerCepte.network.sse.oksse.ServerSentEvent
import com.weltato.sysabexGollerCepte.utils.ActivityUtils
import com.weltato.sysabexGollerCepte.utils.Constants
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.weltato.sysabexGollerCepte.utils.TextUtils
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.view.activities.CommentsActivity
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.FirebaseEventHelper
import com.sysabex.utils.SspManager
import com.sysabex.utils.convertDpToPixel
import com.sysabex.utils.sendEventWithExtraBundle
import com.sysabex.utils.showAlert
import com.sysabex.utils.showLongToast
import com.sysabex.utils.showToast
import com.sysabex.widget.LoadMoreRecyclerView

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Request

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Taps on a comment only close the keyboard, and complaint taps are sent on to complainComment.
 */
class MatchCommentsFragment : BaseFragment(),
	CommentRVAdapter.OnCommentItemClickListener {

	private val TAG = MatchCommentsFragment::class.java.name
	private var gonder: FloatingActionButton? = null
	private var etComment: AppCompatEditText? = null
	private var mRecyclerView: LoadMoreRecyclerView? = null
	private var sse: RealServerSentEvent? = null
	private var mAdapter: CommentRVAdapter? = null
	/**
	 * Trimmed text of the last comment the server accepted. A later send whose trimmed text
	 * matches it, ignoring case, only clears the input instead of posting again.
	 */
	private var lastSentMessage = ""
	private var linearLayoutManager: LinearLayoutManager? = null
	/**
	 * One service instance is created with the fragment and is reused for fetching, counting,
	 * posting and reporting.
	 */
	private val commentService = ServiceGenerator.createService<CommentService>(CommentService::class.java)
	private var title: String? = ""
	private var swipeLayout: SwipeRefreshLayout? = null
	private var commentBar: androidx.constraintlayout.widget.ConstraintLayout? = null
	private var login: LinearLayout? = null
	private var btnLogin: Button? = null
	private var skip: Button? = null
	private var comment: String? = null
	private var eventId: String? = null
	/**
	 * Falls back to 10 when the intent has extras without a page size, and stays 0 when there are
	 * no extras at all.
	 */
	private var pageSize: Int = 0
	/**
	 * Paging cursor: the smallest comment id in the last non-empty page. For example, a page with
	 * ids 57, 55 and 60 leaves it at 55, and that value is sent to getCommentEntriesByPaging.
	 */
	private var entryId: Int = 0
	private var eventType: String? = null
	/**
	 * Holds only the most recent response page, while allComments keeps everything shown, newest
	 * pushed comments at index 0.
	 */
	private var commentList: ArrayList<UserComment>? = null
	private var allComments: ArrayList<UserComment>? = null
	private var totalItemCount: Int = 0
	private var lnrNewComments: CardView? = null
	private var communicator: FragmentCommunicator? = null
	/**
	 * Set true as soon as a stream connect is started, and reset only by unregisterSse.
	 */
	var isSseRegistered = false

	enum class CommentSource constructor(val type: String){
		NEWS("NEWS"),
		MATCH("MATCH")
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)

		// Set only when the host implements the interface; otherwise onDetach notifies nobody.
		if (context is FragmentCommunicator) {
			communicator = context
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Values come from the activity intent, not from fragment arguments, so every fragment in
		// that activity reads the same ones.
		val bundle = activity?.intent?.extras
		if (null != bundle) {
			title = bundle.getString(TITLE)
			eventId = bundle.getString(EVENT_ID)
			pageSize = bundle.getInt(PAGE_SIZE, 10)
			eventType = bundle.getString(EVENT_TYPE)
		}
		// If the SSP request yields no ad, the fallback interstitial is launched on the main
		// dispatcher so it is shown on the UI thread whatever thread the callback uses.
		context?.let { context ->
			SspManager.getInstance().requestInterstitial("ad.interstitialComment", Size(320, 480), context
			) { ssp ->
				// SSP ad unavailable: fall back to AdvertisementManager
				if (ssp == null){
					CoroutineScope(Dispatchers.Main).launch{
						AdvertisementManager.getInstance().showInterstitialAd("ad.interstitialComment", activity, null)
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
		// The layout is inflated without a parent, and the returned view is attached by the
		// fragment manager.
		val rootView = inflater.inflate(R.layout.fragment_match_comments, null, false)

		mRecyclerView = rootView.findViewById(R.id.tribun_list)
		etComment = rootView.findViewById(R.id.tribun_edt_comment)
		gonder = rootView.findViewById(R.id.tribun_btn_send)
		swipeLayout = rootView.findViewById(R.id.swipe_container)
		swipeLayout!!.setColorSchemeResources(com.sysabex.resourcemodule.R.color.swipe_refresh_first_color, com.sysabex.resourcemodule.R.color.swipe_refresh_second_color, com.sysabex.resourcemodule.R.color.swipe_refresh_third_color, com.sysabex.resourcemodule.R.color.swipe_refresh_fourth_color)
		login = rootView.findViewById(R.id.login_check)
		commentBar = rootView.findViewById(R.id.tribun_comment_bar)
		skip = rootView.findViewById(R.id.l_skip)
		skip!!.visibility = View.GONE
		lnrNewComments = rootView.findViewById(R.id.lnrNewComments)

		return rootView
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		SspManager.getInstance().requestStickyBanner("ad.bannerComment", Size(320,100), view.findViewById(
			com.weltato.sysabexGollerCepte.R.id.fl_banner_container)
		) { ssp ->
			// SSP ad unavailable: fall back to AdvertisementManager
			if (ssp == null){
				CoroutineScope(Dispatchers.Main).launch{
					// The fallback can run after the view is destroyed, so it looks the view up
					// again and stops when there is none.
					val fragmentView = this@MatchCommentsFragment.view ?: return@launch
					AdvertisementManager.getInstance().showSingleBannerAd("ad.bannerComment", activity, fragmentView.findViewById(
						com.weltato.sysabexGollerCepte.R.id.fl_banner_container))
				}
			}
		}
		// Overrides smooth scrolling so a jump to the top is fast. The speed is 10 ms divided by
		// densityDpi per pixel, so at 480 dpi each pixel takes about 0.021 ms and 1000 px takes
		// about 21 ms.
		linearLayoutManager = object : LinearLayoutManager(activity, RecyclerView.VERTICAL, false) {
			override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
				val smoothScroller = object : LinearSmoothScroller(mRecyclerView!!.context) {
					override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
						return 10f / displayMetrics.densityDpi
					}
				}
				smoothScroller.targetPosition = position
				startSmoothScroll(smoothScroller)
			}
		}

		mRecyclerView!!.layoutManager = linearLayoutManager
		mAdapter = CommentRVAdapter(activity, this)
		mRecyclerView!!.adapter = mAdapter
		// The request is asynchronous and Retrofit delivers its callback later on the main thread,
		// so allComments is created below before onResponse reads it.
		updateData("reload")
		showLogin()
		allComments = arrayListOf()

		// The length checks run on the raw input text. The duplicate check and the post use the
		// text trimmed by processUserComment.
		gonder!!.setOnClickListener {
			if (AuthenticationManager.getInstance().session.isLoggedIn) {
				comment = etComment!!.text!!.toString()
				val userComment = UserComment(comment)
				processUserComment(userComment)
				if (Validate.isNullOrEmpty(comment)) {
					showLongToast("Yorum yazmayı unuttun...")
				} else if (!TextUtils.isValidComment(comment)) {
					showLongToast("Girmiş olduğunuz yorum çok kısa...")
				} else if (!TextUtils.isLimitComment(comment!!)) {
					showLongToast("Girmiş olduğunuz yorum çok uzun...")
				} else {
					// A repeat of the last accepted text is not posted again; the input is only
					// cleared.
					if (!userComment.text.equals(lastSentMessage, ignoreCase = true)) {
						postComment(userComment)
					} else {
						etComment!!.setText("")
					}
				}
			} else {
				// Without a session, the keyboard is closed and the login panel replaces the
				// comment bar.
				ActivityUtils.dismissKeyBoard(requireActivity())
				showLogin()
			}
		}

		// Pull-to-refresh replaces the list with the first page, while load-more below appends the
		// page older than entryId.
		swipeLayout!!.setOnRefreshListener {
			swipeLayout!!.isRefreshing = true
			updateData("reload")
		}

		mRecyclerView!!.setOnLoadMoreListener {
			swipeLayout!!.isRefreshing = true
			updateData("get")
		}

		lnrNewComments!!.setOnClickListener {
			hideNewCommentsButton()
			smoothScrollTo(0)
		}

		mRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)
				// The new-comments card hides once the first item is fully visible, whether the
				// user scrolled there or tapped the card.
				if (linearLayoutManager!!.findFirstCompletelyVisibleItemPosition() == 0) {
					hideNewCommentsButton()
				}
			}
		})

		// Resize mode keeps the comment bar above the soft keyboard.
		activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

		registerSse()
	}

	/**
	 * On first display this follows onViewCreated, so registerSse returns early because the stream
	 * is already open. After onPause it reconnects.
	 */
	override fun onResume() {
		super.onResume()
		showLogin()
		updateData("reload")
		smoothScrollTo(0)
		registerSse()
	}

	override fun onPause() {
		super.onPause()
		unregisterSse()
	}

	/**
	 * The count is refreshed on every call. Tags are compared ignoring case, and a tag other than
	 * reload or get fetches only the count.
	 */
	private fun updateData(tag: String) {
		fetchCommentCount()
		when {
			tag.equals(RELOAD_DATA, true) -> fetchFirstCommentEntries()
			tag.equals(GET_DATA, true) -> fetchCommentEntriesByPaging()
		}
	}

	/**
	 * 1. Fetch comments
	 */
	private fun fetchFirstCommentEntries() {
		// Input and list stay disabled until the callback re-enables them on success or failure.
		setEnable(false)
		commentService.getCommentEntriesFirst(eventType, eventId, pageSize).enqueue(object : retrofit2.Callback<CommentEntryResponse> {
			override fun onFailure(call: Call<CommentEntryResponse>, t: Throwable) {
				setEnable(true)
				dismissProgresses()
			}

			override fun onResponse(call: Call<CommentEntryResponse>, response: Response<CommentEntryResponse>) {
				setEnable(true)
				dismissProgresses()
				// An empty or failed first page leaves the previously shown comments in place.
				if (response.isSuccessful && response.body() != null) {
					commentList = response.body()!!.userComment
					if (!Validate.isNullOrEmpty(commentList)) {
						// Scans for the minimum id rather than trusting the order of the page.
						entryId = commentList!![0].id
						for (i in 0 until commentList!!.size) {
							if (commentList!![i].id < entryId) {
								entryId = commentList!![i].id
							}
						}
						mRecyclerView!!.resetPrevItem()
						allComments!!.clear() // Clear all previous comments
						allComments!!.addAll(commentList!!)
						initViews()
					}
				}
			}

		})
	}

	private fun fetchCommentEntriesByPaging() {
		setEnable(false)
		// Asks for the next pageSize comments older than entryId.
		commentService.getCommentEntriesByPaging(eventType, eventId, pageSize, entryId).enqueue(object : retrofit2.Callback<CommentEntryResponse> {
			override fun onFailure(call: Call<CommentEntryResponse>, t: Throwable) {
				setEnable(true)
				dismissProgresses()
			}

			override fun onResponse(call: Call<CommentEntryResponse>, response: Response<CommentEntryResponse>) {
				setEnable(true)
				dismissProgresses()
				if (response.isSuccessful && response.body() != null) {
					commentList = response.body()!!.userComment
					if (!Validate.isNullOrEmpty(commentList)) {
						entryId = commentList!![0].id
						for (i in 0 until commentList!!.size) {
							if (commentList!![i].id < entryId) {
								entryId = commentList!![i].id
							}
						}
						// An empty or failed page leaves allComments and entryId unchanged.
						mRecyclerView!!.onLoadMoreComplete()
						allComments!!.addAll(commentList!!) // Load more comments
						initViews()
					}
				}
			}

		})
	}

	private fun fetchCommentCount() {
		var teamNameShort = GollerCepteBaseApp.getInstance().globals.teamNameShort
		teamNameShort = teamNameShort.lowercase(Locale.ROOT)
		// The channel is the lowercased short team name, except that "gc" maps to "live_score";
		// for example "ABC" is sent as "abc".
		commentService.getCommentCount(eventType, eventId, if (teamNameShort.equals(other = "gc",ignoreCase = true)) "live_score" else teamNameShort).enqueue(object : retrofit2.Callback<CommentCountResponse> {
			override fun onResponse(call: Call<CommentCountResponse>, response: Response<CommentCountResponse>) {
				if (response.isSuccessful && response.body() != null) {
					totalItemCount = response.body()!!.count
					// A zero count is stored but not passed on. A non-zero count goes to the host,
					// which is cast to CommentsActivity here.
					if (totalItemCount!=0) {
						activity?.let {
							(it as CommentsActivity).setChatCount(response.body()!!.count)
						}
					}

				}
			}

			// On failure totalItemCount keeps its previous value.
			override fun onFailure(call: Call<CommentCountResponse>, t: Throwable) {
			}

		})
	}

	/**
	 * 1. Post comments
	 */
	private fun postComment(userComment: UserComment) {
		// The send button and input are disabled until a response or failure arrives.
		setEnable(false)
		commentService.postComment(eventType,eventId,userComment).enqueue(object : Callback<BaseResponse<String>> {
			override fun onFailure(call: Call<BaseResponse<String>>, t: Throwable) {
				setEnable(true)
				activity?.resources?.getString(com.sysabex.resourcemodule.R.string.error2)?.let { showToast(it) }
			}

			override fun onResponse(call: Call<BaseResponse<String>>, response: Response<BaseResponse<String>>) {
				setEnable(true)
				//FirebaseEvent
				val bundle = Bundle().apply {
					putString("contentName", title)
				}
				val eventHelper = FirebaseEventHelper.EventType.COMMENT
				eventHelper.label = title
				activity?.let {
					it.sendEventWithExtraBundle(eventHelper, bundle, "GAEvent")
				}
				if (response.isSuccessful) {
					val baseResponse = response.body()
					val meta = baseResponse?.meta
					// Treated as an error only when meta exists, its return code is not "0" and
					// data is non-empty. For example, a null meta, or code "5" with empty data,
					// both count as accepted.
					if (!(meta != null && meta.return_code != "0" && !baseResponse?.data.isNullOrEmpty())) {
						etComment!!.setText("")
						lastSentMessage = userComment.text!!
						// The posted comment is not added to allComments here; the list changes
						// only through the stream or a reload. After 200 ms the card is hidden and
						// the list scrolls to the top.
						val handler = Handler()
						handler.postDelayed({
							hideNewCommentsButton()
							mRecyclerView!!.smoothScrollToPosition(0)
						}, 200)
					} else {
						// The server's data text is shown as the warning, and pressing OK clears
						// the input. A non-successful HTTP status shows nothing.
						activity?.let {
							it.showAlert(
								resources.getString(com.sysabex.resourcemodule.R.string.warning), baseResponse?.data, resources.getString(com.sysabex.resourcemodule.R.string.ok),
								positiveButtonListener = { _, i ->
									etComment!!.setText("")
								},
								isCancelable = true)
						}
					}
				}
			}
		})
	}


	/**
	 * Comment tools.
	 */
	private fun processUserComment(userComment: UserComment) {
		// Trims characters whose code is at most ' ' from both ends, then removes empty lines.
		// While chars is false, st advances past leading blanks; after the first visible
		// character, end moves back past trailing blanks. For example, "  hi \n" becomes "hi", and
		// "   " ends with st 3 and end 2, giving an empty string.
		val text: CharSequence = userComment.text!!
		// trim leading and trailing whitespace and control characters
		var st = 0
		var end = text.length - 1
		var chars = false
		while (st <= end) {
			val b = if (chars) text[end] else text[st]
			if (!chars) if (!(b <= ' ')) chars = true else {
				st++
			} else {
				if (b <= ' ') end--
				else break
			}
		}
		userComment.text = TextUtils.removeEmptyLines(text.subSequence(st, end + 1).toString())
	}

	/**
	 * Sse Events
	 */
	private fun registerSse() {
		var teamNameShort = GollerCepteBaseApp.getInstance().globals.teamNameShort
		teamNameShort = teamNameShort.lowercase(Locale.ROOT)
		// The stream channel uses the same lowercased name, but "gc" maps to "general".
		val streamChannel: String = if (teamNameShort.equals(other = "gc",ignoreCase = true)) "general" else teamNameShort
		// The early return comes before the id checks, so an open stream is never replaced, even
		// if the ids changed.
		if (isSseRegistered) {
			return
		}
		// Without both ids, any open stream is closed and the flag stays false.
		if (eventType.isNullOrEmpty() || eventId.isNullOrEmpty()) {
			unregisterSse()
			return
		}
		isSseRegistered = true
		// For example, type MATCH, id 123 and channel abc give STREAM_BASE_URL followed by
		// comment-stream/entry/MATCH/123/abc.
		sse = SseConnectionController.connectSse(
			Constants.STREAM_BASE_URL + "comment-stream/entry/" + eventType + "/" + eventId + "/$streamChannel",
			object : ServerSentEvent.Listener {
				override fun onOpen(sse: ServerSentEvent, response: okhttp3.Response) {
					// When the channel is opened
				}

				override fun onMessage(sse: ServerSentEvent?, id: String?, event: String?, message: String?) {
					// All parsing and list updates run on the UI thread. Messages that arrive
					// while there is no activity are dropped.
					activity?.runOnUiThread {
						val parser = JsonParser()
						val obj = parser.parse(message!!).asJsonObject
						val userComment = UserComment()
						if (obj.has("text") && obj.get("text").isJsonPrimitive) {
							// A JSON string is read with its escapes decoded, so quotes and
							// newlines inside the text are kept as written.
							userComment.text = obj.get("text").asString
						}
						// toString on a JSON element keeps the surrounding quotes, which are
						// stripped. A JSON null prints as "null", so a null nickname is skipped.
						if (obj.has("userNickName") && !obj.get("userNickName").toString().equals("null", ignoreCase = true)) {
							userComment.userNickName = obj.get("userNickName").toString().replace("\"", "")
						}
						if (obj.has("timestamp")) {
							userComment.timestamp = obj.get("timestamp").toString().replace("\"", "")
						}
						if (obj.has("userBadgeImageUrl")) {
							userComment.userBadgeImageUrl = obj.get("userBadgeImageUrl").toString().replace("\"", "")
						}
						// An id printed as "0" is skipped. Otherwise the quotes are removed before
						// parsing, so "\"42\"" becomes 42.
						if (obj.has("id") && obj.get("id").toString() != "0") {
							userComment.id = obj.get("id").toString().replace("\"", "").toInt()
						}
						// A valid comment also refreshes the count and is inserted at index 0 of
						// allComments.
						if (userComment.isValid) {
							fetchCommentCount()
							allComments!!.add(0, userComment)
							refreshAdapter()
							// If the user is at the top, the list stays pinned to the new comment.
							// Otherwise the position is kept and the new-comments card appears.
							if (linearLayoutManager != null && linearLayoutManager!!.findFirstCompletelyVisibleItemPosition() == 0) {
								mAdapter!!.notifyItemInserted(0)
								linearLayoutManager!!.scrollToPositionWithOffset(0, 0)
								hideNewCommentsButton()
							} else {
								showNewCommentsButton()
								mAdapter!!.notifyItemInserted(0)
							}
						}
					}
				}

				// The remaining callbacks do nothing, and the retry hooks return null or false.
				override fun onComment(sse: ServerSentEvent, comment: String) {}
				override fun onPreRetry(sse: ServerSentEvent, originalRequest: Request): Request? {
					return null
				}

				override fun onRetryTime(sse: ServerSentEvent, milliseconds: Long): Boolean {
					return false
				}

				override fun onRetryError(sse: ServerSentEvent, throwable: Throwable, response: okhttp3.Response?): Boolean {
					return false
				}

				override fun onClosed(sse: ServerSentEvent) {}
			})
	}

	/**
	 * sse is not cleared, so later calls close the same instance again. It is called from pause,
	 * stop and view destruction.
	 */
	private fun unregisterSse() {
		sse?.close()
		isSseRegistered = false
	}

	/**
	 * Other functions
	 */
	private fun dismissProgresses() {
		// Stops the refresh spinner started by pull-to-refresh or load-more.
		if (swipeLayout != null) {
			if (swipeLayout!!.isRefreshing) {
				swipeLayout!!.isRefreshing = false
			}
		}
	}

	/**
	 * One response can show two alerts: the server message whenever it is non-empty, and a
	 * non-cancelable limit alert for code "ERR-42".
	 */
	private fun complainComment(entryId: Int, complainedUser: String?) {
		commentService.complainComment(entryId).enqueue(object : Callback<BaseResponse<String>> {
			override fun onFailure(call: Call<BaseResponse<String>>, t: Throwable) {
				activity?.resources?.getString(com.sysabex.resourcemodule.R.string.error2)?.let { showToast(it) }
			}

			override fun onResponse(call: Call<BaseResponse<String>>, response: Response<BaseResponse<String>>) {
				when {
					response.isSuccessful && response.body() != null -> {
						sendComplainEvent(complainedUser)
						val baseResponse = response.body()
						if (null != baseResponse) {
							baseResponse.message?.let {
								if (it.isNotEmpty() && context != null && activity != null) {
									activity?.let {
										it.showAlert(resources.getString(com.sysabex.resourcemodule.R.string.warning), baseResponse.message,
											resources.getString(com.sysabex.resourcemodule.R.string.ok),
											positiveButtonListener = { _, _ -> },
											isCancelable = true)
									}
								}
							}
							if (baseResponse.meta?.return_code == "ERR-42") {
								activity?.let {
									it.showAlert(resources.getString(com.sysabex.resourcemodule.R.string.warning), "Anlık işlem limitini aştınız.",
										resources.getString(com.sysabex.resourcemodule.R.string.ok), isCancelable = false)
								}
							}
							if (baseResponse.meta?.return_code == "0") {
								// The reported entry id is appended to the encrypted
								// "complainList" without a duplicate check, so reporting 12 again
								// turns ["12"] into ["12","12"]. The whole list is then redrawn.
								val complainList = PrefsEncrypted.getJson("complainList", null, object : TypeToken<ArrayList<String>>() {}.type) as ArrayList<String>?
								val list = complainList ?: ArrayList()
								list.add(entryId.toString())
								PrefsEncrypted.putJson("complainList", list)
								mAdapter!!.notifyDataSetChanged()
							}
						}
					}
				}
			}

		})
	}

	/**
	 * The report event carries the reported nickname as its label and the title in the bundle.
	 */
	private fun sendComplainEvent(complainedUser: String?) {
		//FirebaseEvent
		val bundle = Bundle().apply {
			putString("contentName", title)
		}
		val eventHelper = FirebaseEventHelper.EventType.REPORT_COMMENT
		eventHelper.label = complainedUser
		activity?.let {
			it.sendEventWithExtraBundle(eventHelper, bundle, "GAEvent")
		}
	}

	/**
	 * Creates the adapter if the list has none, otherwise hands allComments to the existing adapter
	 */
	private fun refreshAdapter() {
		// A new adapter is made only when the list has none, and in that branch it is not given
		// allComments.
		if (mRecyclerView!!.adapter == null) {
			mAdapter = CommentRVAdapter(activity, this)
			mRecyclerView!!.adapter = mAdapter
		} else {
			mAdapter!!.setContentList(allComments)
		}
	}

	/**
	 * Called after comments are fetched: first batch and load more
	 */
	fun initViews() {
		// An empty list changes nothing. Otherwise the adapter gets allComments and redraws, and a
		// MatchDetailActivity host receives the last fetched total.
		if (!Validate.isNullOrEmpty(allComments)) {
			refreshAdapter()
			mAdapter?.notifyDataSetChanged()
			if (activity is MatchDetailActivity){
				(activity as MatchDetailActivity).setChatCount(totalItemCount)
			}
		}
	}

	private fun showNewCommentsButton() {
		// Passing a null listener removes the hide listener, so a fade-in that interrupts a
		// fade-out is not followed by GONE.
		lnrNewComments!!.visibility = View.VISIBLE
		lnrNewComments!!.animate()
			.alpha(1f)
			.setDuration(250)
			.setInterpolator(AccelerateInterpolator())
			.setListener(null)
			.start()
	}

	private fun hideNewCommentsButton() {
		// Fades out over 250 ms and sets GONE only when the fade ends. It is also called when the
		// card is already hidden.
		lnrNewComments!!.animate()
			.alpha(0f)
			.setDuration(250)
			.setInterpolator(DecelerateInterpolator())
			.setListener(object : AnimatorListenerAdapter() {
				override fun onAnimationEnd(animation: Animator) {
					super.onAnimationEnd(animation)
					lnrNewComments!!.clearAnimation()
					lnrNewComments!!.visibility = View.GONE
				}
			})
			.start()
	}

	private fun smoothScrollTo(position: Int) {
		// Goes through the overridden smooth scroller with a null state.
		activity?.runOnUiThread { linearLayoutManager!!.smoothScrollToPosition(mRecyclerView!!, null, position) }
	}

	/**
	 * Logged out, the comment bar is hidden, input is disabled and the mini player is offset by
	 * 140 dp. Logged in, it uses the bottom navigation height instead. The offset applies only
	 * when the host is a TtsActivity.
	 */
	private fun showLogin() {
		val padding: Float
		if (!AuthenticationManager.getInstance().session.isLoggedIn) {
			commentBar!!.visibility = View.GONE
			login!!.visibility = View.VISIBLE
			btnLogin = login!!.findViewById(R.id.login_button)
			btnLogin!!.setOnClickListener {
				AccountAccessManager.startLogin(requireActivity())
			}
			setEnable(false)
			padding = convertDpToPixel(140f,requireView().findViewById<View>(com.weltato.sysabexGollerCepte.R.id.login_check).context)
		} else {
			commentBar!!.visibility = View.VISIBLE
			login!!.visibility = View.GONE
			setEnable(true)
			padding = resources.getDimension(com.sysabex.resourcemodule.R.dimen.bottom_navigation_height)
		}
		if (activity is TtsActivity){
			(activity as TtsActivity).updateMiniPlayerOffset(padding.toInt())
		}
	}

	/**
	 * Needs the views from onCreateView; all three are toggled together.
	 */
	fun setEnable(enable: Boolean) {
		mRecyclerView!!.isEnabled = enable
		gonder!!.isEnabled = enable
		etComment!!.isEnabled = enable
	}

	/**
	 * Reloads the first page only when isOK is true.
	 */
	override fun onFailCreate(isOK: Boolean) {
		if (isOK) {
			updateData("reload")
		}
	}

	override fun onStop() {
		super.onStop()
		unregisterSse()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		unregisterSse()
	}

	override fun onCommentItemClicked() {
		ActivityUtils.dismissKeyBoard(requireActivity())
	}

	/**
	 * Comments with id 0 are not reported.
	 */
	override fun onCommentComplainClicked(comment: UserComment?) {
		comment?.let {
			if (it.id != 0) {
				complainComment(it.id, comment.userNickName)
			}
		}
	}

	/**
	 * Notifies the host only when it implemented FragmentCommunicator at attach time.
	 */
	override fun onDetach() {
		super.onDetach()
		communicator?.let {
			it.fragmentDetached()
		}
	}

	interface FragmentCommunicator {
		fun fragmentDetached()
	}
	/**
	 * Intent extra keys, plus the tags updateData compares against.
	 */
	companion object {
		const val TITLE = "title"
		const val EVENT_ID = "eventId"
		const val PAGE_SIZE = "pageSize"
		const val EVENT_TYPE = "eventType"

		const val GET_DATA = "get"
		const val RELOAD_DATA = "reload"
	}
}
