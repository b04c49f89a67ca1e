/*
 * Loads onboarding data through OnBoardingService and reports it through a BaseDataCallback. A
 * cached response is reused when its body is an OnBoardingResponse. Otherwise the network call is
 * made, and only an accepted response is cached. Failures are thrown as AuthException,
 * BaseException or other exceptions inside one try block. The catch blocks turn each of them into
 * a single onFail call, adding the saved response headers to the message.
 */
package com.sysabex.gollercepte.data.onboarding

import com.google.gson.Gson
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.sysabex.gollercepte.data.BaseDataCallback
import com.sysabex.gollercepte.data.BaseRepo
import com.sysabex.gollercepte.data.BaseResponseK
import com.sysabex.gollercepte.data.ErrorData
import com.sysabex.gollercepte.data.network.OnBoardingService
import com.sysabex.gollercepte.exception.AuthException
import com.sysabex.gollercepte.exception.BaseException
import com.sysabex.gollercepte.exception.NullException

class OnBoardingRepo : BaseRepo() {

    val service: OnBoardingService = ServiceGenerator.createService(
        OnBoardingService::class.java
    )

    suspend fun fetchOnBoardingData(
        callback: BaseDataCallback<OnBoardingResponse>,
    ) {
        if (callback == null) return
        try {
            // Serve the cached response if one is available
            val cachedData = cachedResponse?.body()
            // On a cache hit the network is not called at all.
            if (cachedData != null && cachedData is OnBoardingResponse) {
                callback.onDataLoad(cachedData)
                return
            }

            // Cleared so that headers from an earlier HTTP failure do not appear in this call's
            // error text.
            lastResponse = null
            val response = service.getPlayerData() ?: throw NullException()
            if (response.isSuccessful) {
                val res = response.body()
                if (res != null) {
                    // A successful non-null body is cached once its return code is accepted.
                    if (res is BaseResponseK<*>) {
                        if (res.meta?.return_code == "0") {
                            cachedResponse = response
                            callback.onDataLoad(res as OnBoardingResponse)
                        } else {
                            // A non-"0" code is thrown here and rewrapped by the BaseException
                            // catch below.
                            throw BaseException().apply {
                                serverMessage = res.meta?.message
                                messageText = res.meta?.message_text
                            }
                        }
                    } else {
                        cachedResponse = response
                        callback.onDataLoad(res)
                    }
                } else throw NullException()
            } else {
                val gson = Gson()
                // A null errorData, for example from an empty error body, falls back to "Not
                // found".
                val errorData = gson.fromJson(response.errorBody()?.string(), ErrorData::class.java)
                lastResponse = response
                // A 401 becomes an AuthException, which goes to onFail unchanged. Any other status
                // becomes a BaseException, which is rewrapped.
                if (response.code() == 401) throw AuthException().apply {
                    serverMessage = errorData?.message ?: "Not found"
                    messageText = "Bir hata oluştu"
                } else throw BaseException().apply {
                    serverMessage = errorData?.message ?: "Not found"
                    messageText = "Bir hata oluştu"
                }
            }
        } catch (ex: AuthException) {
            // Caught before BaseException, so an auth failure reaches onFail without the header
            // prefix.
            callback.onFail(ex)
            ex.printStackTrace()
        } catch (ex: BaseException) {
            // Rewrapped with messageText. lastResponse is set only on HTTP failure and cleared
            // before each call, so for a non-"0" return code the headers print as null.
            BaseException().apply {
                serverMessage =
                    "${lastResponse?.headers()}${ex.message}\n${ex.serverMessage}"
                messageText = ex.messageText
                callback.onFail(this)
            }
            ex.printStackTrace()
        } catch (ex: Exception) {
            // Any other exception, such as a transport error from getPlayerData, keeps only the
            // headers and message. messageText stays at its default.
            BaseException().apply {
                serverMessage = "${lastResponse?.headers()}${ex.message}\n"
                callback.onFail(this)
            }
            ex.printStackTrace()
        }
    }
}
