/*
 * Process-wide single instance holding a news URL and a flag recording whether push data was
 * already handled.
 */
package com.weltato.sysabexGollerCepte

class AppDataManager {
    var newsUrl: String? = null
    var pushDataHandled: Boolean = false

    companion object {
        private val shared: AppDataManager by lazy { AppDataManager() }

        fun getInstance() = shared
    }
}
