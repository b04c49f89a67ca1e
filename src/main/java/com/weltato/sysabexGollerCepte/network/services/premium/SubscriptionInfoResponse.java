package com.weltato.sysabexGollerCepte.network.services.premium;

import java.io.Serializable;

/**
 * An owned subscription. orderDetailChangeInfo is set only while it can still be cancelled, and
 * then asks the user to confirm; otherwise orderDetailInfo describes it.
 */
public class SubscriptionInfoResponse {

    public OrderDetailInfo orderDetailInfo;
    public OrderDetailChangeInfo orderDetailChangeInfo;
    public Boolean cancelled;
    /** After a cancel: until when the package stays usable. */
    public String cancelMessage;

    public static class OrderDetailInfo implements Serializable {
    }

    public static class OrderDetailChangeInfo {
        public String title;
        public String subscriptionId;
    }
}
