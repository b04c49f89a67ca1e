/*
 * Declares the Paycell card operations (card list, card token, 3-D session id, saving, deleting,
 * paying and terms). Each operation takes its own callback type, which fixes the answer type
 * through the shared DataCallback.
 */
package com.sysabex.gollercepte.data.paycell;

import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse;
import com.weltato.sysabexGollerCepte.network.services.paycell.CardListResponse;
import com.weltato.sysabexGollerCepte.network.services.paycell.CardTokenRequest;
import com.weltato.sysabexGollerCepte.network.services.paycell.CardTokenResponse;
import com.weltato.sysabexGollerCepte.network.services.paycell.CreatePaymentMethodRequest;
import com.weltato.sysabexGollerCepte.network.services.paycell.DeletePaymentMethodRequest;
import com.weltato.sysabexGollerCepte.network.services.paycell.DeletePaymentMethodResponse;
import com.weltato.sysabexGollerCepte.network.services.paycell.PayRequest;
import com.weltato.sysabexGollerCepte.network.services.paycell.PayResponse;
import com.weltato.sysabexGollerCepte.network.services.paycell.PaycellTermsResponse;
import com.weltato.sysabexGollerCepte.network.services.paycell.PaymentMethodResponse;
import com.weltato.sysabexGollerCepte.network.services.paycell.Session3dIdRequest;
import com.weltato.sysabexGollerCepte.network.services.paycell.Session3dIdResponse;

/**
 * Each call reports once: onLoadData with the answer, or onFail with the cause (null for an HTTP
 * error).
 */
public interface PaycellDataSource {

    void getCardList(CardListDataCallback callback);

    /**
     * The only operation whose answer is not wrapped in BaseResponse, so it has no meta and no
     * return code for the callback to check.
     */
    void getCardToken(CardTokenRequest request, CardTokenDataCallback callback);

    /**
     * Asks for a 3-D Secure session id for the card data in the request.
     */
    void get3dSessionId(Session3dIdRequest request, Session3dDataCallback callback);

    /**
     * Saves a card as a payment method.
     */
    void createPaymentMethod(CreatePaymentMethodRequest request, PaymentMethodCallback callback);

    void deletePaymentMethod(DeletePaymentMethodRequest request, DeletePaymentMethodCallback callback);

    /**
     * Charges the package with the payment data in the request.
     */
    void doPay(PayRequest request, PaymentCallback callback);

    void getPaycellTerms(AgreementCallback callback);

    /**
     * The common callback; the named sub-interfaces below only fix T for each operation.
     */
    interface DataCallback<T> {
        void onLoadData(T data);

        void onFail(Throwable t);
    }

    /**
     * BaseResponse carries meta, with return_code and message_text, beside the data.
     */
    interface CardListDataCallback extends DataCallback<BaseResponse<CardListResponse>> {
    }

    interface CardTokenDataCallback extends DataCallback<CardTokenResponse> {
    }

    interface Session3dDataCallback extends DataCallback<BaseResponse<Session3dIdResponse>> {
    }

    interface PaymentMethodCallback extends DataCallback<BaseResponse<PaymentMethodResponse>> {
    }

    interface DeletePaymentMethodCallback extends DataCallback<BaseResponse<DeletePaymentMethodResponse>> {
    }

    interface PaymentCallback extends DataCallback<BaseResponse<PayResponse>> {
    }

    /**
     * The terms answer, whose content PaymentActivity shows as HTML.
     */
    interface AgreementCallback extends DataCallback<BaseResponse<PaycellTermsResponse>> {
    }
}
