/*
 * Displays a sectioned list of TV broadcasts: the LinkedHashMap of string keys to broadcast lists
 * goes to AppBaseSectionAdapter, which calls back here for header, child and footer views. Each
 * child row shows the hour, name and channel on alternating backgrounds, plus a notification bell
 * that appears only when the broadcast's clock time is later today. The bell's activated state
 * mirrors whether the tag "3_<id>" is registered in PushNotificationManager, and taps are passed
 * to the optional listener. refresh swaps in new data and redraws the list.
 */
package com.weltato.sysabexGollerCepte.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.network.services.news.todayontvresponse.TodayOnTv
import java.util.Calendar
import java.util.LinkedHashMap

/**
 * When listener is null, bell taps are accepted but do nothing.
 */
class TodayOnTvAdapter(private val context: Context, data: LinkedHashMap<String, out List<TodayOnTv>>, private val listener: NotificationSwitchClickListener?) : AppBaseSectionAdapter<String, TodayOnTv>(data, null) {

    internal var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getChildView(position: Int, convertView: View?, parent: ViewGroup): View {
        var mConvertView = convertView
        val tv = getItem(position) as TodayOnTv

        // New rows store their ItemHolder in the tag, so recycled rows reuse the looked-up views
        // instead of searching again.
        if (mConvertView == null) {
            mConvertView = inflater.inflate(R.layout.new_todayontv_item, parent, false)
            mConvertView.tag = ItemHolder(mConvertView)
        }
        val holder = mConvertView!!.tag as ItemHolder

        holder.hour.text = tv.hour

        // Only the type "TEKRAR" (any case) adds a gray suffix, e.g. name "Derby" with type
        // "tekrar" renders "Derby (tekrar)"; every other type shows the bare name.
        if (tv.type != null && !tv.type.equals("NULL", true) && tv.type.equals("TEKRAR", true))
            holder.name.text = Html.fromHtml(tv.name + "<font color='gray'> (" + tv.type + ")</font>")
        else
            holder.name.text = tv.name

        holder.channel.text = tv.channel

        val res = context.resources

        // Even positions get tr_white and odd positions tv_dark_item.
        if (position % 2 == 0) {
            mConvertView.setBackgroundColor(res.getColor(R.color.tr_white))
        } else {
            mConvertView.setBackgroundColor(res.getColor(R.color.tv_dark_item))
        }

        // Minutes from now until the broadcast starts; the bell is only offered for upcoming broadcasts
        val hours = tv.hour.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // tv.hour must split into at least two numeric parts, or this throws. Example: hour
        // "20:30" at 19:45 gives 1230 - 1185 = 45. Only the clock is compared, so "00:15" checked
        // at 23:00 gives 15 - 1380 = -1365 and hides the bell.
        val whatButton = hours[0].toInt() * 60 + hours[1].toInt() - (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE))

        // A broadcast starting in the current minute gives 0, which also hides the bell.
        if (whatButton > 0) {
            holder.notificationBell.visibility = View.VISIBLE
            holder.notificationBell.isActivated = PushNotificationManager.checkIfTagRegistered("3_${tv.id}")
        } else {
            holder.notificationBell.visibility = View.INVISIBLE
        }

        (holder.notificationBell.parent as View).setOnClickListener {
            if (holder.notificationBell.visibility != View.VISIBLE) return@setOnClickListener
            listener?.onNotificationClick(tv)
        }

        return mConvertView
    }

    /**
     * The footer is inflated but always hidden.
     */
    override fun getFooterView(position: Int, convertView: View?, parent: ViewGroup): View {
        var mConvertView = convertView
        if (mConvertView == null)
            mConvertView = inflater.inflate(R.layout.tv_footer_shadow, parent, false)
        mConvertView?.visibility = View.GONE
        return mConvertView!!
    }

    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup): View {
        var mConvertView = convertView

        if (mConvertView == null)
            mConvertView = inflater.inflate(R.layout.new_today_on_tv_header, parent, false)

        return mConvertView!!
    }

    override fun getBannerView(position: Int, convertView: View, parent: ViewGroup): View? {
        return null
    }

    fun refresh(data: LinkedHashMap<String, out List<TodayOnTv>>) {
        setData(data, null)
        notifyDataSetChanged()
    }

    inner class ItemHolder(view: View) {
        internal var hour: TextView = view.findViewById<View>(R.id.tv_hour) as TextView
        internal var name: TextView = view.findViewById<View>(R.id.tv_name) as TextView
        internal var channel: TextView = view.findViewById<View>(R.id.tv_channel) as TextView
        internal var notificationBell: ImageView = view.findViewById<View>(com.sysabex.gollercepte1903.R.id.notification_bell) as ImageView

    }

    /**
     * The bell's activated state is read only during binding, so a registration change made by the
     * implementer appears once the row is rebound, for example after refresh.
     */
    interface NotificationSwitchClickListener {
        fun onNotificationClick(data: TodayOnTv)
    }
}
