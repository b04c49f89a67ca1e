/*
 * Tests two custom widgets: the load-more callback of LoadMoreRecyclerView and the touch gating of
 * NonSwipeableViewPager. Rows is a minimal adapter whose count can change between steps. Each row
 * is 100 px tall, so a 500 px window shows five rows, and large scrolls reach the end. The pager
 * receives the same ACTION_DOWN event before and after paging is turned on.
 */
package com.sysabex.widget

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private class Rows(var count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, 100) }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        override fun getItemCount() = count
    }

    @Test
    fun loadMoreAsksOncePerPageNearTheEnd() {
        val rows = Rows(20)
        val list = LoadMoreRecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); adapter = rows }
        var asked = 0
        list.setOnLoadMoreListener { asked++ }
        // 20 rows of 100 px overflow the 500 px window, so the end is out of view and nothing is
        // asked at first.
        activity.setContentView(list, ViewGroup.LayoutParams(500, 500))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, asked)

        // The 5000 px scroll stops at the end of the 2000 px list and triggers the one request.
        list.scrollBy(0, 5000)
        // Small moves near the end do not ask again while the first load is still pending.
        list.scrollBy(0, -10)
        list.scrollBy(0, 10)
        assertEquals(1, asked)
        // A finished load that brought no rows does not ask again.
        list.onLoadMoreComplete()
        list.scrollBy(0, -10)
        list.scrollBy(0, 10)
        assertEquals(1, asked)
        // New rows do.
        rows.count = 30
        rows.notifyDataSetChanged()
        // The idle lets the list lay out the 10 new rows before scrolling.
        shadowOf(Looper.getMainLooper()).idle()
        list.scrollBy(0, 5000)
        // The list now ends at 3000 px, and reaching that new end asks a second time.
        assertEquals(2, asked)
    }

    @Test
    fun nonSwipeablePagerIgnoresTouchesUntilPagingEnabled() {
        val pager = NonSwipeableViewPager(activity, null).apply {
            adapter = object : PagerAdapter() {
                override fun getCount() = 2
                override fun isViewFromObject(view: View, obj: Any) = view === obj
                override fun instantiateItem(container: ViewGroup, position: Int) = View(activity).also { container.addView(it) }
            }
        }
        val t = SystemClock.uptimeMillis()
        val down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        // The down event is neither intercepted nor consumed while paging is off.
        assertFalse(pager.onInterceptTouchEvent(down) || pager.onTouchEvent(down))
        pager.pagingEnabled = true
        // The same event is consumed once paging is enabled.
        assertTrue(pager.onTouchEvent(down))
    }
}
