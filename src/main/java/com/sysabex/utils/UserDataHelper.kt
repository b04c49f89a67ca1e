/*
 * Fetches remote analytics, advertising and text configuration and keeps the results in state
 * shared across the whole process. Each public companion method launches a coroutine on the IO
 * dispatcher and hands off to the nested UserRepo. UserRepo's three fetch methods follow one
 * pattern: call a UserService endpoint, decide success or failure, and pass the outcome to a local
 * BaseDataCallback. Results are written to PrefsEncrypted, AdvertisementManager, sAlias and
 * ptaData, and getPublisher later reads ptaData when it builds ad requests. fetchPta sends
 * whatever deviceId holds when it runs, so the advertising id only reaches it if getAdvertisingId
 * has already stored one.
 */
package com.sysabex.utils

import android.content.Context

import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.Gson
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.entertainment.analyticsresponse.AnalyticsKeys
import com.weltato.sysabexGollerCepte.network.services.entertainment.analyticsresponse.AnalyticsKeysResponse
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.sysabex.gollercepte.data.BaseDataCallback
import com.sysabex.gollercepte.data.BaseRepo
import com.sysabex.gollercepte.data.BaseResponseK
import com.sysabex.gollercepte.data.ErrorData
import com.sysabex.gollercepte.data.network.UserService
import com.sysabex.gollercepte.exception.AuthException
import com.sysabex.gollercepte.exception.BaseException
import com.sysabex.gollercepte.exception.ExceptionManager
import com.sysabex.gollercepte.exception.NullException
import com.sysabex.gollercepte.logging.GCTree

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Has no instance members. All state lives in the companion object, so every caller shares the
 * same deviceId, alias, ptaData and repository.
 */
class UserDataHelper {
    companion object {
        /**
         * Written by getAdvertisingId only when an id is obtained and ad tracking is not limited,
         * and read by fetchPta. Because it is a public var, other code may also assign it.
         */
        var deviceId: String? = null
        /**
         * Backing field for alias. setUserAnalyticsKeys sets it and clearAlias resets it; the
         * public alias getter exposes it read-only.
         */
        private var sAlias: String? = null
        val alias: String?
            get() = sAlias
        /**
         * Starts as an empty map. A successful fetchPta replaces it with the server's data, which
         * may be null; getPublisher adds no pta targeting while it is null.
         */
        var ptaData: HashMap<String, String>? = hashMapOf()
        /**
         * A single shared instance. Creating it builds the UserService through ServiceGenerator
         * when the companion is first initialised.
         */
        private var userRepo: UserRepo = UserRepo()
        const val KEY_ALIAS = "userId"
        const val KEY_ANALYTICS = "keyAnalytics"
        /**
         * Used twice: as the content key sent to getContentText, and as the PrefsEncrypted key the
         * returned content is stored under.
         */
        const val KEY_WARNING_TEXT = "feature_commentWarning_text"


        /***
         * Bu fonksiyona analytics datalarımız ve advertisement datalarımız uygulamaya kaydediliyor.
         * @param function callback nullable olabilir. API call tamamlanınca çağrılır. Kullanılmayabilir.
         */
        fun fetchAnalyticsConfig(function: (() -> Unit)? = null) {
            // Returns at once. The optional function runs later on the main dispatcher, because
            // UserRepo switches to Main before invoking it on both success and failure.
            CoroutineScope(Dispatchers.IO).launch {
                userRepo.fetchAnalyticConfig(function)
            }
        }
        /**
         * Fire-and-forget. The result is only visible afterwards through PrefsEncrypted under
         * KEY_WARNING_TEXT.
         */
        fun fetchContentText() {
            CoroutineScope(Dispatchers.IO).launch {
                userRepo.fetchContentText()
            }
        }
        /**
         * Fire-and-forget. ptaData changes only when the request succeeds; on failure it keeps its
         * previous value.
         */
        fun fetchPta() {
            CoroutineScope(Dispatchers.IO).launch {
                userRepo.fetchPta()
            }
        }

        /**
         * Uses the Google Play services client when isGooglePlayServicesAvailable reports true,
         * otherwise the HMS advertising identifier client. func receives null if tracking is
         * limited, no id comes back or an exception is thrown. func is invoked on the IO
         * coroutine, not the main thread.
         */
        fun getAdvertisingId(con: Context, func : (String?)->Unit) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    var advertisingInfo:AdvertisingIdClient.Info? = null
                    var huwaeiAdvertisingIdInfo: com.huawei.hms.ads.identifier.AdvertisingIdClient.Info? = null

                    if (con.isGooglePlayServicesAvailable()) {
                        advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(con)
                        // The limit-ad-tracking check runs before the id is read, so when the user
                        // has opted out deviceId is never overwritten and keeps any earlier value.
                        if (advertisingInfo!!.isLimitAdTrackingEnabled) {
                            func(null)
                            return@launch
                        }
                        if (advertisingInfo.id != null){
                            deviceId = advertisingInfo.id
                            func(advertisingInfo.id)
                            return@launch
                        }
                        else {
                            func(null)
                        }
                    } else {
                        // Same rules as the Play services branch: a limited-tracking result or a
                        // missing id reports null, and deviceId is assigned only for a real id.
                        huwaeiAdvertisingIdInfo = com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(con)

                        if (huwaeiAdvertisingIdInfo!!.isLimitAdTrackingEnabled) {
                            func(null)
                            return@launch
                        }
                        if (huwaeiAdvertisingIdInfo.id != null){
                            deviceId = huwaeiAdvertisingIdInfo.id
                            func(huwaeiAdvertisingIdInfo.id)
                        }
                        else {
                            func(null)
                        }
                    }


                }catch (e:Exception){
                    // Any failure in either branch reports null, and deviceId keeps whatever it
                    // held before.
                    func(null)
                    e.printStackTrace()
                }

            }

        }


        /**
         * Convenience overload for callers with no extra targeting; it forwards null for
         * additionalTargetingData.
         */
        fun getPublisher(appName: String): PublisherAdRequest {
            return getPublisher(appName, null)
        }

        /**
         * Adds the caller's key/value pairs as custom targeting first, then passes the shared
         * ptaData, if any, to addCustomTargetData together with appName. The order matters because
         * later additions are applied to the same builder.
         */
        fun getPublisher(appName: String, additionalTargetingData: HashMap<String, String>?): PublisherAdRequest {
            val builder: PublisherAdRequest.Builder = PublisherAdRequest.Builder()
            // Registers two fixed device hashes as test devices on every request built here.
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            builder.addTestDevice("C9BBAE101C52F68BE58A538609B023F3")
            additionalTargetingData?.run {
                for (entry in entries) {
                    builder.addCustomTargeting(entry.key, entry.value)
                }
            }
            ptaData?.run {
                addCustomTargetData(this, builder, appName)
            }
            return builder.build()
        }

        /***
         * Bu fonksiyona verilen objectin "keyAnalytics" isimli bir değişkene json olarak parse edilmesini sağlar.
         * Saklamayı sağlarken alis ayarımıza kendi alias id mizi atıyoruz.
         */
        fun setUserAnalyticsKeys(value: AnalyticsKeys?) {
            PrefsEncrypted.putJson(KEY_ANALYTICS, value)
            sAlias = value?.alias
        }

        fun getUserAnalyticsKeys(): AnalyticsKeys? {
            // Reads back the JSON stored by setUserAnalyticsKeys, passing null as the default.
            return PrefsEncrypted.getJson(KEY_ANALYTICS, null, AnalyticsKeys::class.java)
        }

        /**
         * Clears only the in-memory alias. The stored AnalyticsKeys remain, so
         * getUserAnalyticsKeys still returns the saved alias.
         */
        fun clearAlias() {
            sAlias = null
        }

        /**
         * Removes the stored analytics keys and all advertisement data but leaves sAlias
         * unchanged. onDataLoad calls this before writing new data, so a successful fetch replaces
         * the old configuration instead of merging into it.
         */
        fun clearConfigs() {
            PrefsEncrypted.remove(KEY_ANALYTICS)
            AdvertisementManager.getInstance().clearAllAdvertisementData()
        }

        fun sendLogFile() {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Any upload error is printed and swallowed.
                    userRepo.sendLogFile()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after every call, whether the upload succeeded, failed or was skipped
                // because there was no zip file.
                ExceptionManager.logException(Exception("Log Exception"))
            }
        }

        /**
         * Inherits cachedResponse and lastResponse from BaseRepo. Since one instance is shared,
         * all three fetch methods read and write the same fields.
         */
        class UserRepo : BaseRepo() {
            private val userService = ServiceGenerator.createService(UserService::class.java)

            /**
             * On success onDataLoad stores the new configuration. On failure onFail receives a
             * BaseException built by the catch blocks below. Either way, function runs on the main
             * dispatcher.
             */
            suspend fun fetchAnalyticConfig(function: (() -> Unit)?) {
                val callback = object : BaseDataCallback<AnalyticsKeysResponse> {
                    override fun onFail(throwable: BaseException?) {
                        super.onFail(throwable)
                        // Invoking function on failure too means callers waiting for the fetch to
                        // finish are released even when it fails.
                        CoroutineScope(Dispatchers.Main).launch {
                            function?.invoke()
                        }
                    }

                    override fun onMessage(s: String?) {
                        super.onMessage(s)
                    }

                    override fun onDataLoad(data: AnalyticsKeysResponse) {
                        // Clears first, so keys missing from this response do not survive from an
                        // earlier fetch.
                        clearConfigs()
                        setUserAnalyticsKeys(data.customAnalyticKeys)
                        data.remoteConfigs?.run {
                            val map = HashMap<String, String>()
                            // Skips entries whose key or value is null. For example, remoteConfigs
                            // of [("a","1"), (null,"2")] produce the map {a=1}, which then
                            // replaces all advertisement data.
                            for (i in indices) {
                                if (this[i].key != null && this[i].value != null) {
                                    map[this[i].key] = this[i].value
                                }
                            }
                            AdvertisementManager.getInstance().putAllAdvertisementData(map)
                        }
                        CoroutineScope(Dispatchers.Main).launch {
                            function?.invoke()
                        }

                    }
                }
                // Assigned only in the HTTP error branch. For other failures it stays null, so the
                // catch blocks prefix their messages with the text "null".
                var responseHeaders: Headers? = null
                try {
                    // the cached body is read but not used
                    cachedResponse?.body()
                    val response = userService.getUserAnalyticsData()
                    // A null response becomes a NullException, which one of the catch blocks below
                    // reports through onFail.
                    if (response == null) {
                        throw NullException()
                    } else {
                        if (response.isSuccessful) {
                            val `object`: Any? = response.body()
                            // A successful response with a null body calls neither onDataLoad nor
                            // onFail, so function is not invoked in that case.
                            if (`object` != null) {
                                // The inherited cachedResponse is reset once a body has arrived.
                                cachedResponse = null
                                if (`object` is BaseResponseK<*>) {
                                    // return_code is compared as the string "0". Any other value,
                                    // or missing meta, becomes a BaseException carrying the
                                    // server's message and message_text.
                                    if (`object`.meta?.return_code == "0") {
                                        callback.onDataLoad(`object` as AnalyticsKeysResponse)
                                    } else {
                                        val baseException = BaseException()
                                        baseException.serverMessage = `object`.meta?.message
                                        baseException.messageText = `object`.meta?.message_text
                                        throw baseException
                                    }
                                } else {
                                    // Bodies that are not BaseResponseK skip the return_code check
                                    // and are cast directly. If the cast fails, the generic
                                    // Exception handler reports it.
                                    callback.onDataLoad(`object` as AnalyticsKeysResponse)
                                }
                            }
                        } else {

                            // Gson returns null for a null error body, and a null errorData makes
                            // both branches below fall back to "Not found". lastResponse is kept
                            // in BaseRepo for later use.
                            val errorData =
                                Gson().fromJson(
                                    response.errorBody()?.string(),
                                    ErrorData::class.java
                                )
                            lastResponse = response
                            responseHeaders = response.headers()

                            // A 401 status becomes an AuthException and any other status a plain
                            // BaseException, so callers can tell authentication failures apart by
                            // type.
                            if (response.code() == 401) {
                                val e: BaseException = AuthException()
                                e.serverMessage = if (errorData != null && errorData.message != null) errorData.message else "Not found"
                                e.messageText = "Bir hata oluştu"
                                throw e
                            } else {
                                val e = BaseException()
                                e.serverMessage = if (errorData != null && errorData.message != null) errorData.message else "Not found"
                                e.messageText = "Bir hata oluştu"
                                throw e
                            }
                        }
                    }
                }
                catch (e: AuthException) {
                    // This clause must come before the BaseException clause because AuthException
                    // is a subtype. It is passed to onFail unchanged and keeps its own messages.
                    callback.onFail(e)
                    e.printStackTrace()
                } catch (e: BaseException) {
                    // Other BaseExceptions are rewrapped as headers + message + newline + the
                    // original serverMessage, and messageText is dropped. For example, with null
                    // headers, a null message and "Not found", the result is "nullnull\nNot
                    // found".
                    val exception = BaseException()
                    exception.serverMessage =
                        "" + responseHeaders + e.message + '\n' + e.serverMessage + ""
                    callback.onFail(exception)
                    e.printStackTrace()
                } catch (e: Exception) {
                    // Network, parsing and cast errors are wrapped in the same way, but without an
                    // original serverMessage.
                    val exception = BaseException()
                    exception.serverMessage =
                        "" + responseHeaders + e.message + '\n'
                    callback.onFail(exception)
                    e.printStackTrace()
                }
            }

            /**
             * Uses the same request and error pipeline as fetchAnalyticConfig. Only a success has
             * a visible effect, and failures go no further than the default onFail.
             */
            suspend fun fetchContentText() {
                val callback = object : BaseDataCallback<ContentTextResponse> {
                    override fun onFail(throwable: BaseException?) {
                        super.onFail(throwable)
                    }

                    override fun onMessage(s: String?) {
                        super.onMessage(s)
                    }

                    override fun onDataLoad(data: ContentTextResponse) {
                        // Stores the returned content under the same key that was requested, so
                        // readers of KEY_WARNING_TEXT see the latest fetched text.
                        PrefsEncrypted.putString(KEY_WARNING_TEXT, data.content)
                    }
                }
                var responseHeaders: Headers? = null
                try {
                    // the cached body is read but not used
                    cachedResponse?.body()
                    val response = userService.getContentText(KEY_WARNING_TEXT)
                    if (response == null) {
                        throw NullException()
                    } else {
                        if (response.isSuccessful) {
                            val `object`: Any? = response.body()
                            if (`object` != null) {
                                cachedResponse = null
                                if (`object` is BaseResponseK<*>) {
                                    if (`object`.meta?.return_code == "0") {
                                        callback.onDataLoad(`object` as ContentTextResponse)
                                    } else {
                                        val baseException = BaseException()
                                        baseException.serverMessage = `object`.meta?.message
                                        baseException.messageText = `object`.meta?.message_text
                                        throw baseException
                                    }
                                } else {
                                    callback.onDataLoad(`object` as ContentTextResponse)
                                }
                            }
                        } else {

                            val errorData =
                                Gson().fromJson(
                                    response.errorBody()?.string(),
                                    ErrorData::class.java
                                )
                            lastResponse = response
                            responseHeaders = response.headers()

                            if (response.code() == 401) {
                                val e: BaseException = AuthException()
                                e.serverMessage = if (errorData != null && errorData.message != null) errorData.message else "Not found"
                                e.messageText = "Bir hata oluştu"
                                throw e
                            } else {
                                val e = BaseException()
                                e.serverMessage = if (errorData != null && errorData.message != null) errorData.message else "Not found"
                                e.messageText = "Bir hata oluştu"
                                throw e
                            }
                        }
                    }
                }
                catch (e: AuthException) {
                    callback.onFail(e)
                    e.printStackTrace()
                } catch (e: BaseException) {
                    val exception = BaseException()
                    exception.serverMessage =
                        "" + responseHeaders + e.message + '\n' + e.serverMessage + ""
                    callback.onFail(exception)
                    e.printStackTrace()
                } catch (e: Exception) {
                    val exception = BaseException()
                    exception.serverMessage =
                        "" + responseHeaders + e.message + '\n'
                    callback.onFail(exception)
                    e.printStackTrace()
                }
            }

            /**
             * The callback overrides only onDataLoad and relies on BaseDataCallback's defaults for
             * onFail and onMessage.
             */
            suspend fun fetchPta() {
                val callback = object : BaseDataCallback<BaseResponseK<HashMap<String, String>>> {
                    override fun onDataLoad(data: BaseResponseK<HashMap<String, String>>) {
                        // Replaces ptaData wholesale. A null data field turns off pta targeting in
                        // getPublisher until the next successful fetch.
                        ptaData = data.data
                    }
                }
                var responseHeaders: Headers? = null
                try {
                    // the cached body is read but not used
                    cachedResponse?.body()
                    // A null deviceId is sent as an empty string.
                    val response = userService.fetchPta(DeviceData(deviceId ?: ""))
                    if (response == null) {
                        throw NullException()
                    } else {
                        if (response.isSuccessful) {
                            val `object`: Any? = response.body()
                            if (`object` != null) {
                                cachedResponse = null
                                if (`object` is BaseResponseK<*>) {
                                    if (`object`.meta?.return_code == "0") {
                                        // Because of type erasure this cast is unchecked, so the
                                        // map's key and value types are not verified here.
                                        callback.onDataLoad(`object` as BaseResponseK<HashMap<String, String>>)
                                    } else {
                                        val baseException = BaseException()
                                        baseException.serverMessage = `object`.meta?.message
                                        baseException.messageText = `object`.meta?.message_text
                                        throw baseException
                                    }
                                } else {
                                    callback.onDataLoad(`object` as BaseResponseK<HashMap<String, String>>)
                                }
                            }
                        } else {

                            val errorData =
                                Gson().fromJson(
                                    response.errorBody()?.string(),
                                    ErrorData::class.java
                                )
                            lastResponse = response
                            responseHeaders = response.headers()

                            if (response.code() == 401) {
                                val e: BaseException = AuthException()
                                e.serverMessage = if (errorData != null && errorData.message != null) errorData.message else "Not found"
                                e.messageText = "Bir hata oluştu"
                                throw e
                            } else {
                                val e = BaseException()
                                e.serverMessage = if (errorData != null && errorData.message != null) errorData.message else "Not found"
                                e.messageText = "Bir hata oluştu"
                                throw e
                            }
                        }
                    }
                }
                catch (e: AuthException) {
                    callback.onFail(e)
                    e.printStackTrace()
                } catch (e: BaseException) {
                    val exception = BaseException()
                    exception.serverMessage =
                        "" + responseHeaders + e.message + '\n' + e.serverMessage + ""
                    callback.onFail(exception)
                    e.printStackTrace()
                } catch (e: Exception) {
                    val exception = BaseException()
                    exception.serverMessage =
                        "" + responseHeaders + e.message + '\n'
                    callback.onFail(exception)
                    e.printStackTrace()
                }
            }

            /**
             * Runs on the caller's coroutine. Exceptions propagate to the companion's sendLogFile,
             * which catches them.
             */
            suspend fun sendLogFile(){

                // Returns without a request when GCTree has no zip file.
                val zipFile = GCTree.zipFile ?: return

                val requestFile: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), zipFile)
                // Sends the zip under the multipart field name "file" with its own file name. The
                // service's response is not inspected.
                val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", zipFile.name, requestFile)
                userService.sendFile(body)
            }
        }
    }



}
