/*
 * Shows a searchable list of FAQ entries: the view model fetches them, its LiveData feeds an
 * adapter on a RecyclerView, and text typed into a SearchView goes to the adapter's filter. The
 * fetch starts before the observer is attached, and LiveData still delivers the latest posted
 * value once observation begins.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.sysabex.gollercepte.data.faq.FAQuestion
import com.sysabex.gollercepte.view.adapters.FaQAdapter
import com.sysabex.gollercepte1903.R

class FAQuestionFragment : BaseFragment() {

    lateinit var viewModel: FaQuestionViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.faquestion_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so getFAQ runs again each time the view is
        // recreated.
        viewModel = ViewModelProvider(this)[FaQuestionViewModel::class.java]
        viewModel.getFAQ()

        // Starts empty; update replaces the contents when data arrives.
        val adapter = FaQAdapter(ArrayList<FAQuestion>())
        this.view!!.findViewById<RecyclerView>(com.weltato.sysabexGollerCepte.R.id.ss_rv).adapter = adapter

        viewModel.liveListData.observe(viewLifecycleOwner) {
            adapter.update(it)
        }
            this.view!!.findViewById<SearchView>(com.weltato.sysabexGollerCepte.R.id.search).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?) = false
                override fun onQueryTextChange(newText: String?): Boolean {
                    // A null query is sent as an empty filter string; returning false leaves the
                    // SearchView's own handling in place.
                    if (newText == null) adapter.getFilter().filter("")
                    else adapter.getFilter().filter(newText)
                    return false
                }
            })
        }

    }
