/*
 * Loads FAQ entries from FAQRepo inside viewModelScope and publishes them through liveListData;
 * the coroutine is cancelled when the view model is cleared.
 */
package com.sysabex.gollercepte.view.fragments

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysabex.gollercepte.data.BaseDataCallback
import com.sysabex.gollercepte.data.faq.FAQRepo
import com.sysabex.gollercepte.data.faq.FAQuestion
import kotlinx.coroutines.launch

class FaQuestionViewModel : ViewModel() {
    private val faqDataSource: FAQRepo = FAQRepo()
    val liveListData: MutableLiveData<List<FAQuestion>> = MutableLiveData()

    fun getFAQ(){
        viewModelScope.launch {
            faqDataSource.getFAQs(object : BaseDataCallback<List<FAQuestion>> {
                override fun onDataLoad(data: List<FAQuestion>) {
                    // postValue may be called from any thread, and nothing is published unless the
                    // repo invokes onDataLoad.
                    liveListData.postValue(data)
                }
            })
        }
    }

}
