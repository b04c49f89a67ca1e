/*
 * Runs a card payment flow through the repository and publishes each outcome on LiveData. For a
 * new card, getCardToken turns card details into a token and then calls get3dSessionId, which
 * opens a 3D Secure session and posts a ThreeDRequest on cardInfo. createPaymentMethodAndPay then
 * creates a payment method and calls pay. For a saved card, get3dSessionId(paymentData) is
 * followed by pay. The steps share cardToken, threeDSessionId, paymentData and packageId, so they
 * must run in this order. Each request method adds a named loading task and removes it in its
 * callbacks.
 */
package com.sysabex.gollercepte.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.paycell.CardListResponse
import com.weltato.sysabexGollerCepte.network.services.paycell.CardTokenRequest
import com.weltato.sysabexGollerCepte.network.services.paycell.CardTokenResponse
import com.weltato.sysabexGollerCepte.network.services.paycell.CreatePaymentMethodRequest
import com.weltato.sysabexGollerCepte.network.services.paycell.DeletePaymentMethodRequest
import com.weltato.sysabexGollerCepte.network.services.paycell.DeletePaymentMethodResponse
import com.weltato.sysabexGollerCepte.network.services.paycell.PayRequest
import com.weltato.sysabexGollerCepte.network.services.paycell.PayResponse
import com.weltato.sysabexGollerCepte.network.services.paycell.PaycellTermsResponse
import com.weltato.sysabexGollerCepte.network.services.paycell.PaymentMethodResponse
import com.weltato.sysabexGollerCepte.network.services.paycell.Session3dIdRequest
import com.weltato.sysabexGollerCepte.network.services.paycell.Session3dIdResponse
import com.weltato.sysabexGollerCepte.network.services.paycell.ThreeDRequest
import com.weltato.sysabexGollerCepte.network.services.premium.PackageMethodPrice
import com.weltato.sysabexGollerCepte.network.services.premium.PremiumService
import com.sysabex.gollercepte.data.paycell.PaycellDataSource
import com.sysabex.gollercepte.data.paycell.PaycellRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The private fields are filled by earlier steps and read with !! by later ones, so calling a step
 * before its inputs exist throws.
 */
class PaycellViewModel(private val repo: PaycellRepository) : BaseViewModel() {

    // 3D Secure oturum ID'sini saklamak için (Private)
    private var threeDSessionId: String? = null

    // Kartı tanımlamak için (Private)
    private var cardToken: String? = null

    /**
     * Must be set by the caller before get3dSessionId or pay, and it is read again when the
     * payment response arrives.
     */
    var packageId: Int? = null
    /**
     * Set by getCardToken, or by get3dSessionId when there is no token. It supplies cardNumber,
     * expMonth and expYear for tokenizing, cardId and offerId for pay, and cardAlias for creating
     * the payment method.
     */
    private var paymentData: HashMap<String, String>? = null
    /**
     * The response is paired with packageId as it stands when the response arrives, not when pay
     * was called.
     */
    private val _paymentResult = MutableLiveData<Pair<BaseResponse<PayResponse?>, Int>>()
    val paymentResult: LiveData<Pair<BaseResponse<PayResponse?>, Int>> = _paymentResult
    /**
     * The Boolean is true only when meta.return_code is "0". The id is included so the observer
     * knows which method the result belongs to.
     */
    private val _deletePaymentResult = MutableLiveData<Pair<Boolean, String>>()
    val deletePaymentResult: LiveData<Pair<Boolean, String>> = _deletePaymentResult
    private val _paycellTermsResult = MutableLiveData<PaycellTermsResponse>()
    val paycellTermsResult: LiveData<PaycellTermsResponse> = _paycellTermsResult
    private val _priceAndMethodResult = MutableLiveData<List<PackageMethodPrice>>()
    val priceAndMethodResult: LiveData<List<PackageMethodPrice>> = _priceAndMethodResult

    // Hata ve Kart Bilgisi Olayları
    private val _errorMessageDialog = MutableLiveData<Pair<String?, Boolean>>()
    /**
     * The Boolean is false for every failure except a failure in createPaymentMethodAndPay, which
     * posts true.
     */
    val errorMessageDialog: LiveData<Pair<String?, Boolean>> = _errorMessageDialog

    private val _errorMessageToast = MutableLiveData<Pair<String?, Boolean>>()
    val errorMessageToast: LiveData<Pair<String?, Boolean>> = _errorMessageToast

    /**
     * Posted once a 3D session id is obtained. It carries the request type, the amount and the
     * session id.
     */
    private val _cardInfo = MutableLiveData<ThreeDRequest>()
    val cardInfo: LiveData<ThreeDRequest> = _cardInfo

    /**
     * Receives null both on request failure and when the response has no data.
     */
    private var _cardListLiveData = MutableLiveData<CardListResponse?>()
    val cardListLiveData: LiveData<CardListResponse?> = _cardListLiveData


    /**
     * With paymentData, the saved card from paymentData["cardId"] is used and a stored card token
     * is dropped. Otherwise the stored card token is used. packageId must be set before calling,
     * or the !! throws.
     */
    fun get3dSessionId(paymentData: HashMap<String, String>? = null) {
        addLoadingTask("get3dSessionId")

        // With a non-null paymentData the token is dropped, so the else branch builds the request
        // from cardId. If paymentData and cardToken are both null, the !! in that branch throws.
        if (paymentData != null) cardToken = null
        val token = cardToken
        val requestBody = if (token != null) {
            Session3dIdRequest(cardID = token, packageID = packageId!!)
        } else {
            // Keeping the map here lets pay read cardId and offerId later on the saved-card path.
            this.paymentData = paymentData
            Session3dIdRequest(
                cardAlias = paymentData!!["cardId"],
                packageID = packageId!!
            )
        }

        repo.get3dSessionId(requestBody, object : PaycellDataSource.Session3dDataCallback {

            override fun onFail(t: Throwable?) {
                removeLoadingTask("get3dSessionId")
                _errorMessageDialog.postValue(Pair(t?.message, false))
            }

            override fun onLoadData(baseResponse: BaseResponse<Session3dIdResponse>?) {
                removeLoadingTask("get3dSessionId")

                // Veri boşsa işlemi sonlandır
                if (baseResponse?.data?.threeDSessionID.isNullOrEmpty()) return

                // The id is kept for pay and createPaymentMethodAndPay, which both read it with
                // !!.
                threeDSessionId = baseResponse?.data?.threeDSessionID

                // paymentData here is the parameter, not the field. The call from getCardToken
                // passes nothing, so it yields CREATE_CARD. A saved-card call passes a map, so it
                // yields PAY.
                val requestType = if (paymentData != null) {
                    ThreeDRequest.ThreeDRequestType.PAY
                } else {
                    ThreeDRequest.ThreeDRequestType.CREATE_CARD
                }

                // Only threeDSessionID was checked above, so a missing amount throws here.
                _cardInfo.postValue(
                    ThreeDRequest(requestType, baseResponse?.data?.amount!!, threeDSessionId!!)
                )
            }
        })
    }

    fun deletePaymentMethod(paymentMethodID: String) {
        addLoadingTask("deletePaymentMethod")

        repo.deletePaymentMethod(DeletePaymentMethodRequest(paymentMethodID), object : PaycellDataSource.DeletePaymentMethodCallback {
            override fun onLoadData(baseResponse: BaseResponse<DeletePaymentMethodResponse>?) {
                // A response with any other return_code, or no meta, posts false. A transport
                // failure goes to the error dialog instead.
                _deletePaymentResult.postValue(
                    Pair(baseResponse?.meta?.return_code == "0", paymentMethodID)
                )
                removeLoadingTask("deletePaymentMethod")
            }

            override fun onFail(t: Throwable?) {
                removeLoadingTask("deletePaymentMethod")
                _errorMessageDialog.postValue(Pair(t?.message, false))
            }
        })
    }

    fun getCardToken(paymentData: HashMap<String, String>) {
        addLoadingTask("getCardToken")

        // Storing the map before the request lets createPaymentMethodAndPay read cardAlias and pay
        // read offerId once the chain continues.
        this.paymentData = paymentData
        paymentData?.let {
            val card =
                CardTokenRequest(it["cardNumber"]!!, it["expMonth"]!!, it["expYear"]!!)
            repo.getCardToken(card, object : PaycellDataSource.CardTokenDataCallback {
                override fun onFail(t: Throwable?) {
                    removeLoadingTask("getCardToken")
                    _errorMessageDialog.postValue(Pair(t?.message, false))
                }

                override fun onLoadData(tokenResponse: CardTokenResponse?) {
                    removeLoadingTask("getCardToken")

                    // A null token ends the flow with nothing posted, and the literal string
                    // "null" is handled the same way below.
                    var token: String? = tokenResponse?.token ?: return
                    if (token == "null") {
                        token = null
                    }

                    // Token başarıyla çekildiyse memory'de tutuyoruz
                    token?.let {
                        cardToken = it
                        // Called with no argument, so the session request uses the token just
                        // stored and the resulting ThreeDRequest is CREATE_CARD.
                        get3dSessionId()
                    }
                }
            })
        }
    }

    fun getCardList() {
        addLoadingTask("getCardList")
        repo.getCardList(object : PaycellDataSource.CardListDataCallback {
            override fun onFail(t: Throwable?) {
                removeLoadingTask("getCardList")
                // Posting null on failure lets observers stop waiting, but they cannot tell a
                // failure from an empty response.
                _cardListLiveData.postValue(null)
            }

            override fun onLoadData(baseResponse: BaseResponse<CardListResponse?>?) {
                removeLoadingTask("getCardList")
                _cardListLiveData.postValue(baseResponse?.data)
            }
        })
    }

    fun getPaycellTerms() {
        addLoadingTask("getPaycellTerms")
        repo.getPaycellTerms(object : PaycellDataSource.AgreementCallback {
            override fun onFail(t: Throwable?) {
                removeLoadingTask("getPaycellTerms")
                _errorMessageDialog.postValue(Pair(t?.message, false))
            }

            override fun onLoadData(baseResponse: BaseResponse<PaycellTermsResponse?>?) {
                removeLoadingTask("getPaycellTerms")
                _paycellTermsResult.postValue(baseResponse?.data)
            }
        })
    }

    /**
     * paymentMethodID is passed by createPaymentMethodAndPay. When it is null the saved card's
     * cardId from paymentData is used.
     */
    fun pay(paymentMethodID: String? = null) {
        addLoadingTask("pay")
        // Needs packageId, threeDSessionId and paymentData with offerId. cardToken may be null on
        // the saved-card path.
        val requestBody = PayRequest(
            packageId!!,
            paymentMethodID ?: paymentData!!["cardId"]!!,
            threeDSessionId!!,
            cardToken,
            paymentData!!["offerId"]!!
        )
        repo.doPay(requestBody, object : PaycellDataSource.PaymentCallback {
            override fun onFail(t: Throwable?) {
                _errorMessageDialog.postValue(Pair(t?.message, false))
                removeLoadingTask("pay")
            }

            override fun onLoadData(baseResponse: BaseResponse<PayResponse?>?) {
                removeLoadingTask("pay")
                // When the response has no data, nothing is posted and no error is shown.
                baseResponse?.data?.let {
                    _paymentResult.postValue(Pair(baseResponse, packageId!!))
                }
            }
        })
    }

    fun createPaymentMethodAndPay() {
        addLoadingTask("createPaymentMethodAndPay")
        // Uses the session id from get3dSessionId and the token from getCardToken. cardAlias is
        // optional.
        val requestBody = CreatePaymentMethodRequest(
            threeDSessionId = threeDSessionId!!,
            cardAlias = paymentData?.get("cardAlias"),
            cardID = cardToken
        )
        repo.createPaymentMethod(requestBody, object : PaycellDataSource.PaymentMethodCallback {
            override fun onFail(t: Throwable?) {
                removeLoadingTask("createPaymentMethodAndPay")
                _errorMessageDialog.postValue(Pair(t?.message, true))
            }

            override fun onLoadData(baseResponse: BaseResponse<PaymentMethodResponse?>?) {
                // Only a non-empty paymentMethodID continues to pay. Otherwise the flow stops
                // without posting anything. pay adds its own loading task before this one is
                // removed.
                if (baseResponse?.data?.paymentMethodID.isNullOrEmpty().not()) {
                    pay(baseResponse?.data!!.paymentMethodID)
                }
                removeLoadingTask("createPaymentMethodAndPay")
            }
        })
    }

    fun fetchPricesAndMethods(packageId: Int) {
        addLoadingTask("fetchPricesAndMethods")
        // This request goes straight to the service rather than through the repository.
        ServiceGenerator.createService(PremiumService::class.java)
            .getSubscriptionPackageMethodAndPrices(packageId.toString())
            .enqueue(object : Callback<BaseResponse<List<PackageMethodPrice>>> {
                override fun onResponse(
                    call: Call<BaseResponse<List<PackageMethodPrice>>>,
                    response: Response<BaseResponse<List<PackageMethodPrice>>>
                ) {
                    removeLoadingTask("fetchPricesAndMethods")
                    // An unsuccessful HTTP status or null data is routed to onFailure with a null
                    // throwable, so every unusable outcome ends by posting null.
                    if (response.isSuccessful && response.body()?.data != null) {
                        _priceAndMethodResult.postValue(response.body()!!.data)
                    } else {
                        onFailure(call, null)
                    }
                }

                override fun onFailure(
                    call: Call<BaseResponse<List<PackageMethodPrice>>>,
                    t: Throwable?
                ) {
                    t?.printStackTrace()
                    removeLoadingTask("fetchPricesAndMethods")
                    // Observers receive null for any failure, so they must handle a null list.
                    _priceAndMethodResult.postValue(null)
                }
            })
    }
}
