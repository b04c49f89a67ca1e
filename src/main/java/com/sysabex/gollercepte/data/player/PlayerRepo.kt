/*
 * Loads one player's card data by id from FixtureService, as a BaseResponseK of PlayerData, and
 * reports it through BaseRepo's doDataProcess.
 */
package com.sysabex.gollercepte.data.player

import com.sysabex.gollercepte.data.BaseDataCallback
import com.sysabex.gollercepte.data.BaseRepo
import com.sysabex.gollercepte.data.BaseResponseK
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import retrofit2.awaitResponse

class PlayerRepo : BaseRepo() {
    private val service = ServiceGenerator.createService(FixtureService::class.java)

    suspend fun getPlayerDataById(playerId: String, callback: BaseDataCallback<BaseResponseK<PlayerData>>) =
        doDataProcess(callback, { service.getPlayerData(playerId).awaitResponse() })
}
