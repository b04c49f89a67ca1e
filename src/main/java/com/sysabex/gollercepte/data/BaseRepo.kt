/*
 * Runs a Retrofit call for subclasses and turns its outcome into one callback: onDataLoad on
 * success, onFail otherwise. doDataProcess may first serve the body of cachedResponse, then calls
 * the service, unwraps BaseResponseK bodies by their meta return code, and maps HTTP errors to
 * AuthException for 401 or BaseException otherwise. Every thrown error ends in the catch blocks,
 * which call onFail once. cachedResponse and lastResponse are shared by all calls on one instance.
 */
package com.sysabex.gollercepte.data

import com.google.gson.Gson
import com.sysabex.gollercepte.exception.AuthException
import com.sysabex.gollercepte.exception.BaseException
import com.sysabex.gollercepte.exception.NullException

import retrofit2.Response

abstract class BaseRepo {
    /**
     * Public because a public inline function cannot touch non-public members.
     */
    var cachedResponse: Response<*>? = null
    var lastResponse: Response<*>? = null

    /**
     * T is reified so the body can be type-checked and cast at run time, which requires inline.
     */
    suspend inline fun <reified T> doDataProcess(
        callback: BaseDataCallback<T>?,
        serviceFun: suspend () -> Response<*>?, cacheAble: Boolean = false
    ) {
        // With no callback the service is never called.
        if (callback == null)
            return
        try {
            // The is T check sees only the runtime class, so type arguments of T are not compared.
            val cachedData = cachedResponse?.body()
            // A cached body of another type falls through to a fresh service call
            if (cacheAble && cachedData != null && cachedData is T) {
                callback.onDataLoad(cachedData as T)
                return
            }
            lastResponse = null
            val response = serviceFun()
                ?: throw NullException()
            // A successful response with a null body is reported through onFail.
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    // Cleared on every successful non-null body that is not cacheable; e.g.
                    // cacheAble true with return_code "5" sets null and then throws.
                    cachedResponse = if (cacheAble && (body !is BaseResponseK<*> || body.meta?.return_code == "0")) response else null
                    if (body is BaseResponseK<*>) {
                        if (body.meta?.return_code == "0")
                            callback.onDataLoad(body as T)
                        else {
                            val baseException = BaseException()
                            baseException.serverMessage = body.meta?.message
                            baseException.messageText = body.meta?.message_text
                            throw baseException
                        }
                    } else
                        callback.onDataLoad(body as T)
                } else
                    throw NullException()
            } else {
                val errorBody = response.errorBody()?.string()
                // Gson returns null for a null error body; malformed JSON throws and lands in the
                // generic Exception branch.
                val errorData =
                    Gson().fromJson(errorBody, ErrorData::class.java)

                // lastResponse is set only on HTTP errors and is cleared before each service
                // call, so the headers added in the catch blocks belong to this call.
                lastResponse = response

                if (response.code() == 401) {
                    val authException = AuthException()
                    authException.serverMessage = errorData?.message ?: "Not found"
                    authException.messageText = "Bir hata oluştu"
                    throw authException
                } else {
                    val baseException = BaseException()
                    baseException.serverMessage = errorData?.message ?: "Not found"
                    baseException.messageText = "Bir hata oluştu"
                    throw baseException
                }
            }
        } catch (e: AuthException) {
            // AuthException reaches onFail as thrown, without the header prefix.
            callback.onFail(e)
            e.printStackTrace()
        } catch (e: BaseException) {
            val baseException = BaseException()
            // A null lastResponse concatenates as "null", so a bad return_code yields "null" +
            // message + newline + serverMessage.
            baseException.serverMessage = "" + lastResponse?.headers() + e.message + '\n' + e.serverMessage + ""
            baseException.messageText = e.messageText
            callback.onFail(baseException)
            e.printStackTrace()
        } catch (e: Exception) {
            val baseException = BaseException()
            baseException.serverMessage = "" + lastResponse?.headers() + e.message + '\n'
            callback.onFail(baseException)
            e.printStackTrace()
        }

    }

    companion object {
        const val TAG = "PlayerRepo"
    }
}
