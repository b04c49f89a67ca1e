/*
 * Shows the push-notification inbox as a vertical list and lets the user mark entries read or
 * deleted. onCreate sets up the RecyclerView with the inner adapter, gets PushViewModel from the
 * shared factory, and observes its inboxPushes LiveData, so every emission rebuilds the adapter's
 * rows; it then requests the first load with false. Later actions call updateInbox and then
 * getInboxPushes(true), and the observer refreshes the list: these are the toolbar "read all"
 * action, a row's long-press popup and onRestart. Tapping a row does something only when its
 * custom JSON has a url: it marks that push read and opens the news detail screen.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalio.ObsalioPushObject
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.weltato.sysabexGollerCepte.fonttextview.LatoBoldTextView
import com.sysabex.gollercepte.PlaceHolder
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.data.PushDataSource
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData
import com.sysabex.gollercepte.viewmodel.PushViewModel
import com.sysabex.utils.inflater
import com.sysabex.utils.setDivider
import com.sysabex.utils.showAlert

class InboxActivity : BaseActivity(){

    /**
     * Null until onCreate assigns it; the menu and click handlers use ?. on it, so they do nothing
     * while it is null.
     */
    private var pushViewModel: PushViewModel? = null

    /**
     * Uses the toolbar view as the action bar with its built-in title hidden and the back arrow
     * shown; the page title is written into a separate text view instead.
     */
    private fun setUpToolbar(){
        setSupportActionBar(findViewById(R.id.toolbarTitle))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(com.sysabex.resourcemodule.R.drawable.ic_back)
        findViewById<LatoBoldTextView>(R.id.tvPageTitle).text =
            resources.getString(com.sysabex.resourcemodule.R.string.title_inbox)
    }

    override fun onFindViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.sysabex.gollercepte1903.R.layout.activity_inbox)
        setUpToolbar()
        val rvNotification = findViewById<RecyclerView>(R.id.rvNotification)
        rvNotification.adapter = InboxRvAdapter()
        rvNotification.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvNotification.setDivider(com.sysabex.resourcemodule.R.drawable.divider_vertical_basic, marginStart = 56)

        val factory = ViewModelFactory.getInstance()
        pushViewModel = ViewModelProvider(this, factory).get(PushViewModel::class.java)

        // The RecyclerView is looked up again on each emission, and its adapter is cast back to
        // InboxRvAdapter; every emitted list fully replaces the rows.
        pushViewModel!!.inboxPushes.observe(this, Observer {
            (findViewById<RecyclerView>(R.id.rvNotification).adapter as InboxRvAdapter).updateData(it)
        })
        // The first load passes false, while every later reload in this class passes true; the
        // flag is interpreted by the view model.
        pushViewModel!!.getInboxPushes(false)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(com.sysabex.resourcemodule.R.menu.inbox, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> {
                onBackPressed()
            }
            com.sysabex.resourcemodule.R.id.read_all -> {
                // takeIf turns an empty list into null, so a missing value and an empty list both
                // lead to the "no pushes" alert below. A list of 4 pushes stays non-null and leads
                // to the confirmation dialog instead.
                var pushes = pushViewModel?.inboxPushes?.value?.takeIf { it.isNotEmpty() }
                pushes?.let {
                    // On "yes" the whole current list is passed to updateInbox in one call with
                    // READ, and the inbox is then reloaded so the observer redraws the rows.
                    showAlert(
                        title = resources.getString(com.sysabex.resourcemodule.R.string.info),
                        message = resources.getString(com.sysabex.resourcemodule.R.string.warning_read_pushes),
                        positiveButtonText = resources.getString(com.sysabex.resourcemodule.R.string.yes),
                        negativeButtonText = resources.getString(com.sysabex.resourcemodule.R.string.no),
                        positiveButtonListener = { di, _ ->
                            di.dismiss()
                            pushViewModel?.updateInbox(it, PushDataSource.PushStatus.READ)
                            pushViewModel?.getInboxPushes(true)
                        })
                }
                if(pushes == null){
                    showAlert(
                        title = resources.getString(com.sysabex.resourcemodule.R.string.info),
                        message = resources.getString(com.sysabex.resourcemodule.R.string.message_no_pushes),
                        positiveButtonText = resources.getString(com.sysabex.resourcemodule.R.string.okey))
                }
            }
        }
        // Both branches still fall through to super, so its return value decides whether the
        // selection counts as handled.
        return super.onOptionsItemSelected(item)
    }

    override fun onFailCreate(isOK: Boolean) {
    }

    /**
     * onRestart runs when the activity comes back after being stopped, for example after the news
     * detail screen opened by a tap, so the list is reloaded with the status set there.
     */
    override fun onRestart() {
        super.onRestart()
        pushViewModel?.getInboxPushes(true)
    }

    /**
     * Inner class so that its view holders can reach pushViewModel and the activity. items holds
     * either one NoData placeholder or one InboxData per push, never a mix.
     */
    private inner class InboxRvAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = ArrayList<RecyclerViewItemData>()

        private fun getItem(position: Int): RecyclerViewItemData {
            return items[position]
        }

        /**
         * The numbers must match onCreateViewHolder: 0 is the placeholder and 1 is a push row; any
         * other item type throws.
         */
        override fun getItemViewType(position: Int): Int {
            return when(getItem(position)) {
                is PlaceHolder.NoData -> 0
                is InboxData -> 1
                else -> throw RuntimeException("Invalid view type!")
            }
        }
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> PlaceHolder(parent.inflater.inflate(com.sysabex.gollercepte1903.R.layout.place_holder_text, parent, false))
                1 -> InboxViewHolder(parent.inflater.inflate(com.sysabex.gollercepte1903.R.layout.item_inbox, parent, false))
                else -> throw RuntimeException("Data type is invalid!")
            }
        }

        /**
         * Placeholder holders are not bound and show their layout as inflated.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when(holder){
                is InboxViewHolder ->{
                    val data = items[position]
                    holder.bindTo(data)
                }
            }
        }

        /**
         * Rebuilds from scratch: 3 pushes give 3 InboxData rows, and 0 pushes give a single
         * placeholder row, so the list is never blank after an update. notifyDataSetChanged
         * redraws every row, with no diffing.
         */
        fun updateData(pushes: List<ObsalioPushObject>) {
            items.clear()
            if (pushes.isNotEmpty()) {
                pushes.forEach { items.add(InboxData(it)) }
            } else {
                items.add(PlaceHolder.NoData())
            }
            notifyDataSetChanged()
        }

        /**
         * Wraps a push so that push rows can be told apart from the placeholder in the shared item
         * list.
         */
        private inner class InboxData(val push: ObsalioPushObject): RecyclerViewItemData
        private inner class InboxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvPushTitle = itemView.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvPushTitle)
            /**
             * Assigned in bindTo before the listeners are set. The listeners read it when they
             * fire, so a recycled holder acts on the push bound to it last.
             */
            private lateinit var push: ObsalioPushObject

            fun bindTo(data: RecyclerViewItemData) {
                when (data) {
                    is InboxData -> {
                        push = data.push
                        this@InboxActivity.registerForContextMenu(itemView)
                        tvPushTitle.text = push.pushStyle.contentText
                        // Rows whose inboxStatus is 1 are dimmed to 0.6 alpha; any other value
                        // shows them fully opaque.
                        itemView.alpha = if (push.inboxStatus == 1) 0.6f else 1f
                        itemView.setOnClickListener {
                            // Rows without a "url" key ignore taps and keep their status.
                            if(!push.customJson.has("url")) return@setOnClickListener
                            pushViewModel?.updateInbox(push, PushDataSource.PushStatus.READ)
                            // The url value is passed as a string, together with the push text as
                            // title and the source "haber", to the news detail screen.
                            push.customJson["url"]?.let {
                                this@InboxActivity.run {
                                    this@InboxActivity.startActivity(
                                        YaaniNewsDetailActivity.newIntent(
                                            this,
                                            title = push.pushStyle.contentText.orEmpty(),
                                            source = "haber",
                                            url = it.asString
                                        )
                                    )
                                }
                            }
                        }
                        // Returning true consumes the long press, so the click listener above does
                        // not also fire.
                        itemView.setOnLongClickListener {
                            showPopup(it)
                            return@setOnLongClickListener true
                        }
                    }
                    else -> return
                }
            }

            /**
             * Anchors a popup to the row, aligned to the end. Both delete and read update this
             * holder's current push and then reload the list. The listener returns true for every
             * item, including ones it does not handle.
             */
            private fun showPopup(v: View) {
                PopupMenu(itemView.context, v).apply {
                    setOnMenuItemClickListener {
                        when (it.itemId) {
                            com.sysabex.resourcemodule.R.id.delete -> {
                                pushViewModel?.updateInbox(push, PushDataSource.PushStatus.DELETED)
                                pushViewModel?.getInboxPushes(true)
                            }
                            com.sysabex.resourcemodule.R.id.read -> {
                                pushViewModel?.updateInbox(push, PushDataSource.PushStatus.READ)
                                pushViewModel?.getInboxPushes(true)
                            }
                        }
                        return@setOnMenuItemClickListener true
                    }

                    gravity = Gravity.END
                    menuInflater.inflate(com.sysabex.resourcemodule.R.menu.inbox_detail, menu)
                    show()
                }
            }
        }
    }

    companion object{
        /**
         * Returns a bare intent with no extras.
         */
        fun newIntent(context: Context) = Intent(context, InboxActivity::class.java)
    }
}
