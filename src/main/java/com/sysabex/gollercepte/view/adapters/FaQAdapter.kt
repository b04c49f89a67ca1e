/*
 * Holds the full question list and a filtered view of it. update refills the list in place under a
 * lock and raises a counter, while the filter copies the list on Filter's worker thread and
 * publishes its result only if no update came in meanwhile.
 */
package com.sysabex.gollercepte.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sysabex.gollercepte.data.faq.FAQuestion
import com.sysabex.gollercepte1903.R

import java.util.Locale

/**
 * The questions and answers of the help page; a tap opens or closes an answer. The filter keeps
 * the entries whose question or answer contains the text, ignoring case.
 */
class FaQAdapter(private val questions: ArrayList<FAQuestion>) : RecyclerView.Adapter<FaQAdapter.ViewHolder>(), Filterable {

    /**
     * Starts as the very same list object as questions, so until a filter publishes, the rows
     * follow the backing list itself.
     */
    private var shown: List<FAQuestion> = questions

    /**
     * Counts updates so that stale filter results can be told apart: a filter that copied at 3,
     * followed by an update to 4, hands back 3 and is dropped.
     */
    private var generation = 0

    fun update(list: List<FAQuestion>) {
        // The lock keeps performFiltering from copying the list halfway between the clear and the
        // addAll.
        synchronized(questions) {
            generation++
            questions.clear()
            questions.addAll(list)
        }
        // Resetting shown drops any search in effect; the last search text is not applied again.
        shown = questions
        notifyDataSetChanged()
    }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_faq, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = shown[position]
        holder.tvQuestion.text = item.question
        holder.tvAnswer.text = item.answer
        // Answers are hidden on every bind, so an opened answer closes once its row is recycled or
        // the list is notified.
        holder.tvAnswer.visibility = View.GONE
        holder.itemView.setOnClickListener {
            holder.tvAnswer.visibility = if (holder.tvAnswer.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val text = constraint.toString().trim().lowercase(TURKISH)
            // The counter and the copy are read under one lock, so the number always belongs to
            // that copy.
            val (version, snapshot) = synchronized(questions) { generation to questions.toList() }
            val found = snapshot.filter {
                // A null question or answer is searched as empty text.
                text in (it.question ?: "").lowercase(TURKISH) || text in (it.answer ?: "").lowercase(TURKISH)
            }
            return FilterResults().apply { values = version to found; count = found.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            val (version, found) = results.values as Pair<Int, List<FAQuestion>>
            if (version != generation) return
            shown = found
            notifyDataSetChanged()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvQuestion: TextView = itemView.findViewById(R.id.tvQuestion)
        val tvAnswer: TextView = itemView.findViewById(R.id.tvAnswer)
    }

    companion object {
        private val TURKISH = Locale("tr")
    }
}
