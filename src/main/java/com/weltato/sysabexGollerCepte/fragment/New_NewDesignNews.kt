package com.weltato.sysabexGollerCepte.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.adapter.RecentNewsRVAdapter
import com.weltato.sysabexGollerCepte.adapter.UpcomingMatchRVAdapter
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.viewmodel.NewsViewModel
import com.sysabex.widget.LoadMoreRecyclerView

/**
 * The "Gündem" page of the all-news tabs: the app's own news, newest first, one row each. Another
 * page is asked for when the list is scrolled to its end, and the first again on a pull to refresh.
 */
class New_NewDesignNews : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    LoadMoreRecyclerView.OnLoadMoreListener, RecentNewsRVAdapter.OnNewsTeamSelectionListener,
    UpcomingMatchRVAdapter.OnCurrentLiveMatchOpenListener {

    private var mModel: NewsViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_recent_news, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val model = ViewModelProvider(requireActivity(), ViewModelFactory.getInstance()).get(NewsViewModel::class.java)
        mModel = model
        // Only news rows are added, so none of the feed's match, settings or ad rows show here.
        val newsAdapter = RecentNewsRVAdapter(this, this)
        val rvNews = view.findViewById<LoadMoreRecyclerView>(R.id.rv_recent_news)
        rvNews.layoutManager = LinearLayoutManager(requireContext())
        rvNews.adapter = newsAdapter
        rvNews.setOnLoadMoreListener(this)
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        swipe.setOnRefreshListener(this)

        // Every emission holds all the news loaded since the last refresh.
        model.newsListLiveData.observe(viewLifecycleOwner) { news ->
            swipe.isRefreshing = false
            rvNews.onLoadMoreComplete()
            newsAdapter.items.clear()
            news.forEach { newsAdapter.items.add(newsAdapter.NewsItemData(it)) }
            newsAdapter.notifyDataSetChanged()
            view.findViewById<View>(R.id.item_nodata).visibility = if (news.isEmpty()) View.VISIBLE else View.GONE
        }
        model.loadNewData()
    }

    override fun onRefresh() {
        view?.findViewById<LoadMoreRecyclerView>(R.id.rv_recent_news)?.resetPrevItem()
        mModel?.loadNewData()
    }

    // loadMore goes on from the last news loaded, so it needs at least one.
    override fun onLoadMore() {
        if (mModel?.newsListLiveData?.value.isNullOrEmpty()) return
        mModel?.loadMore()
    }

    override fun onNewsTeamSelection() = onRefresh()

    override fun onCurrentMatchOpen(currentMatch: DailyMatch) {}

    override fun onFailCreate(isOK: Boolean) {}

    companion object {
        @JvmStatic
        fun newInstance() = New_NewDesignNews()
    }
}
