/*
 * Fetches the FAQ list through a Retrofit FAQService and reports it through BaseRepo's
 * doDataProcess.
 */
package com.sysabex.gollercepte.data.faq

import com.sysabex.gollercepte.data.BaseDataCallback
import com.sysabex.gollercepte.data.BaseRepo
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator

class FAQRepo : BaseRepo() {

    private val service: FAQService = ServiceGenerator.createService(FAQService::class.java)

    suspend fun getFAQs(callback: BaseDataCallback<List<FAQuestion>>) =
        doDataProcess(callback, { service.getFAQs() })
}
