/*
 * Sends premium-package requests through premiumService and reports each outcome to a
 * BaseDataCallback instead of returning it. All three suspend methods follow the same path: a null
 * response throws NullException, and a successful response with a non-null body is delivered
 * unless its meta return_code is something other than "0". An unsuccessful response has its error
 * body parsed with Gson and is stored in lastResponse, then becomes an AuthException on 401 or a
 * BaseException otherwise. Exceptions raised inside each try, including ones thrown by a
 * callback's onDataLoad, end in a catch block and reach the caller through onFail.
 * sendPurchaseData also turns a billing Purchase into a PurchaseReceipt and logs analytics events
 * around the call.
 */
package com.sysabex.gollercepte.data

import android.os.Bundle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.weltato.sysabexGollerCepte.network.services.entertainment.ExtraClaimsConfirmationRequest
import com.weltato.sysabexGollerCepte.network.services.premium.PremiumService
import com.weltato.sysabexGollerCepte.network.services.premium.PurchaseReceipt
import com.weltato.sysabexGollerCepte.network.services.premium.SubscriptionPackage
import com.sysabex.gollercepte.exception.AuthException
import com.sysabex.gollercepte.exception.BaseException
import com.sysabex.gollercepte.exception.ExceptionManager
import com.sysabex.gollercepte.exception.NullException
import com.sysabex.gollercepte.view.fragments.GamePackageFragment
import com.sysabex.utils.putUserAlias
import javax.net.ssl.HttpsURLConnection

/**
 * The cachedResponse and lastResponse fields that every method writes are not declared in this
 * class, so their state is shared with whatever else uses them.
 */
class PurchaseRepository(@JvmField val premiumService: PremiumService) : BaseRepo(), PurchaseDataSource {

    /**
     * Claims subscriptionPackage by sending its id as a string inside
     * ExtraClaimsConfirmationRequest; for example, an id of 42 is sent as "42".
     */
    override suspend fun claimPackWithSysabex(
        subscriptionPackage: SubscriptionPackage,
        callback: BaseDataCallback<BaseResponseK<PurchaseResponse>>
    ) {
        try {
            cachedResponse?.body()
            val service = premiumService
            val response = service.claimPackageWithSysabex(ExtraClaimsConfirmationRequest("${subscriptionPackage.id}"))
            // A null response becomes NullException, which ends in one of the catch blocks below
            // and reaches callback.onFail.
            val data = response ?: throw NullException()

            if (data.isSuccessful) {
                val res = data.body()
                // A successful response with a null body falls through to the return without
                // calling the callback, so the caller gets neither onDataLoad nor onFail.
                if (res != null) {
                    cachedResponse = null
                    // Only BaseResponseK bodies carry meta; any other body is delivered without a
                    // return_code check.
                    if (res is BaseResponseK<*>) {
                        // A null meta or return_code falls into the else branch and is treated as
                        // a failure whose messages are null.
                        when (res.meta?.return_code) {
                            "0" -> {
                                callback.onDataLoad(res)
                            }
                            else -> {
                                BaseException().also { ex ->
                                    ex.serverMessage = res.meta?.message
                                    ex.messageText = res.meta?.message_text
                                    // Because this is thrown inside the try, it is caught by the
                                    // BaseException handler below and rewrapped, not passed to the
                                    // callback directly.
                                    throw ex
                                }
                            }
                        }
                    } else {
                        callback.onDataLoad(res)
                    }
                }
                return
            }

            // A null or empty error body gives a null dataResponse, so the messages below fall
            // back to "Not found". A body Gson cannot parse throws before lastResponse is assigned
            // and lands in the generic Exception handler.
            val dataResponse = Gson().fromJson(data.errorBody()?.string(), ErrorData::class.java)
            // Stored so the catch blocks can put this response's headers in front of
            // serverMessage. The success path clears cachedResponse but never resets lastResponse,
            // so those headers can come from an earlier call.
            lastResponse = data

            when (data.code()) {
                // 401 is the only status mapped to AuthException, and its own catch passes it to
                // onFail unchanged, without the header prefix.
                HttpsURLConnection.HTTP_UNAUTHORIZED -> {
                    AuthException().also { ex: AuthException ->
                        ex.serverMessage = dataResponse?.message ?: "Not found"
                        ex.messageText = "Bir hata oluştu"
                        throw ex
                    }
                }
                else -> {
                    BaseException().also { ex: BaseException ->
                        ex.serverMessage = dataResponse?.message ?: "Not found"
                        ex.messageText = "Bir hata oluştu"

                        throw ex
                    }
                }
            }
        } catch (e: AuthException) {
            // This handler is checked before the BaseException one, so an AuthException reaches
            // the callback as the same object.
            callback.onFail(e)
            e.printStackTrace()
        } catch (e: BaseException) {
            // The rewrapped exception keeps messageText, for the user, and prefixes serverMessage
            // with the last failed response's headers.
            BaseException().also { ex: BaseException ->
                ex.serverMessage = "${lastResponse?.headers()}${e.message}\n${e.serverMessage}"
                ex.messageText = e.messageText
                callback.onFail(ex)
            }
            e.printStackTrace()
        } catch (e: Exception) {
            // Any other Exception is wrapped with no messageText. If lastResponse is null and
            // e.message is "timeout", serverMessage becomes "nulltimeout\n", because a null in a
            // string template prints as "null".
            BaseException().also { ex: BaseException ->
                ex.serverMessage = "${lastResponse?.headers()}${e.message}\n"
                callback.onFail(ex)
            }
            e.printStackTrace()
        }
    }

    /**
     * Uses the same request and error path as claimPackWithSysabex, but the result is a
     * List<SubscriptionPackage>.
     */
    override suspend fun fetchBuGibiPackages(
        payProvider: GamePackageFragment.PAY_PROVIDER,
        baseDataCallback: BaseDataCallback<List<SubscriptionPackage>>
    ) {
        // GOOGLE maps to "BUGIBI_GOOGLE", and every other PAY_PROVIDER value maps to "VRC_BUGIBI".
        val provider = if (payProvider == GamePackageFragment.PAY_PROVIDER.GOOGLE) {
            "BUGIBI_GOOGLE"
        } else {
            "VRC_BUGIBI"
        }
        try {
            cachedResponse?.body()
            val service = premiumService
            val response = service.fetchBuGibi(provider)
            val data = response ?: throw NullException()

            if (data.isSuccessful) {
                val res = data.body()
                if (res != null) {
                    cachedResponse = null
                    if (res is BaseResponseK<*>) {
                        when (res.meta?.return_code) {
                            "0" -> {
                                baseDataCallback.onDataLoad(res as List<SubscriptionPackage>)
                            }
                            else -> {
                                BaseException().also { ex ->
                                    ex.serverMessage = res.meta?.message
                                    ex.messageText = res.meta?.message_text
                                    throw ex
                                }
                            }
                        }
                    } else {
                        baseDataCallback.onDataLoad(res)
                    }
                }
                return
            }

            val dataResponse = Gson().fromJson(data.errorBody()?.string(), ErrorData::class.java)
            lastResponse = data

            when (data.code()) {
                HttpsURLConnection.HTTP_UNAUTHORIZED -> {
                    AuthException().also { ex: AuthException ->
                        ex.serverMessage = dataResponse?.message ?: "Not found"
                        ex.messageText = "Bir hata oluştu"
                        throw ex
                    }
                }
                else -> {
                    BaseException().also { ex: BaseException ->
                        ex.serverMessage = dataResponse?.message ?: "Not found"
                        ex.messageText = "Bir hata oluştu"

                        throw ex
                    }
                }
            }
        } catch (e: AuthException) {
            baseDataCallback.onFail(e)
            e.printStackTrace()
        } catch (e: BaseException) {
            // Only serverMessage is copied into the new exception here; messageText is left unset.
            BaseException().also { ex: BaseException ->
                ex.serverMessage = "${lastResponse?.headers()}${e.message}\n${e.serverMessage}"
                baseDataCallback.onFail(ex)
            }
            e.printStackTrace()
        } catch (e: Exception) {
            BaseException().also { ex: BaseException ->
                ex.serverMessage = "${lastResponse?.headers()}${e.message}\n"
                baseDataCallback.onFail(ex)
            }
            e.printStackTrace()
        }
    }

    /**
     * Only the first SKU is sent as productId. type is "consumable" for INAPP, and null for any
     * other skuType, including null. An empty skus list makes get(0) throw, and because
     * sendPurchaseData calls this before its try block, that exception reaches its caller.
     */
    private fun Purchase.toReceipt(skuType: String?): PurchaseReceipt {
        val purchaseReceipt = PurchaseReceipt()
        purchaseReceipt.token = purchaseToken
        purchaseReceipt.packageName = packageName
        purchaseReceipt.productId = skus?.get(0)
        purchaseReceipt.orderId = orderId
        purchaseReceipt.type = if (skuType == BillingClient.SkuType.INAPP) "consumable" else null
        return purchaseReceipt
    }

    /**
     * Sends the receipt to the renew endpoint when isRenew is true and to the first-purchase
     * endpoint otherwise. It logs purchase_info before the call and purchase_on_success after a
     * delivered result.
     */
    override suspend fun sendPurchaseData(
        purchase: Purchase,
        analytics: FirebaseAnalytics?,
        callback: BaseDataCallback<BaseResponseK<PurchaseResponse>>,
        isRenew: Boolean,
        skuType: String?
    ) {
        val purchaseReceipt = purchase.toReceipt(skuType)
        // This JSON is used only in the failure log inside dataCallback.onFail.
        val json = Gson().toJson(purchaseReceipt).toString()

        // Receipts whose token is shorter than 100 characters are not sent
        val truncatedToken = if (purchaseReceipt.token.length >= 100) {
            // Worked example: a 150-character token is logged as its first 100 characters, while
            // the receipt still carries the full token. A token of exactly 100 characters passes
            // unchanged.
            purchaseReceipt.token.substring(0, 100)
        } else {
            // Returning here skips the analytics event, the server call and both callbacks, so the
            // caller is never notified.
            return
        }

        analytics?.logEvent("purchase_info", Bundle().apply {
            putString("sku", purchase.skus?.get(0))
            putUserAlias()
            putString("orderId", purchase.orderId)
            putString("token", truncatedToken)
        })

        // Wraps the caller's callback so that the shared handling below also logs. Failures go to
        // ExceptionManager along with the receipt JSON, and successes go to purchase_on_success.
        val dataCallback = object : BaseDataCallback<BaseResponseK<PurchaseResponse>> {
            override fun onFail(throwable: BaseException?) {
                super.onFail(throwable)
                callback.onFail(throwable)
                ExceptionManager.logException(Exception("purchase_info on Fail  : $json\n"))
            }

            override fun onDataLoad(data: BaseResponseK<PurchaseResponse>) {
                // The caller's callback runs before the success event is logged. If it throws, the
                // event is skipped and the try below reports the failure through onFail.
                callback.onDataLoad(data)
                analytics?.logEvent("purchase_on_success", Bundle().apply {
                    putString("sku", purchase.skus?.get(0))
                    putUserAlias()
                    putString("orderId", purchase.orderId)
                    putString("token", truncatedToken)
                })
            }
        }

        try {
            cachedResponse?.body()
            val service = premiumService
            val response = if (isRenew) {
                service.sendRenewPurchaseReceipt(purchaseReceipt)
            } else {
                service.sendPurchaseReceipt(purchaseReceipt)
            }
            val data = response ?: throw NullException()

            if (data.isSuccessful) {
                val res = data.body()
                if (res != null) {
                    cachedResponse = null
                    // Same return_code rule as the other methods, but results and failures pass
                    // through dataCallback so the logging above runs.
                    if (res is BaseResponseK<*>) {
                        when (res.meta?.return_code) {
                            "0" -> {
                                dataCallback.onDataLoad(res)
                            }
                            else -> {
                                BaseException().also { ex ->
                                    ex.serverMessage = res.meta?.message
                                    ex.messageText = res.meta?.message_text
                                    throw ex
                                }
                            }
                        }
                    } else {
                        dataCallback.onDataLoad(res)
                    }
                }
                return
            }

            val dataResponse = Gson().fromJson(data.errorBody()?.string(), ErrorData::class.java)
            lastResponse = data

            when (data.code()) {
                HttpsURLConnection.HTTP_UNAUTHORIZED -> {
                    AuthException().also { ex: AuthException ->
                        ex.serverMessage = dataResponse?.message ?: "Not found"
                        ex.messageText = "Bir hata oluştu"
                        throw ex
                    }
                }
                else -> {
                    BaseException().also { ex: BaseException ->
                        ex.serverMessage = dataResponse?.message ?: "Not found"
                        ex.messageText = "Bir hata oluştu"

                        throw ex
                    }
                }
            }
        } catch (e: AuthException) {
            // Failures from every branch go through dataCallback, so every reported failure is
            // also logged with the receipt JSON.
            dataCallback.onFail(e)
            e.printStackTrace()
        } catch (e: BaseException) {
            // The rewrapped exception keeps messageText, for the user, and prefixes serverMessage
            // with the last failed response's headers.
            BaseException().also { ex: BaseException ->
                ex.serverMessage = "${lastResponse?.headers()}${e.message}\n${e.serverMessage}"
                ex.messageText = e.messageText
                dataCallback.onFail(ex)
            }
            e.printStackTrace()
        } catch (e: Exception) {
            BaseException().also { ex: BaseException ->
                ex.serverMessage = "${lastResponse?.headers()}${e.message}\n"
                dataCallback.onFail(ex)
            }
            e.printStackTrace()
        }
    }
}
