/*
 * Mutable holder pairing an identity string with a list of InfoRequest entries, exposed both as
 * public fields and through accessors.
 */
package com.sysabex.idpool.android.sdk.communication;

import java.util.ArrayList;
import java.util.List;

public class InfoListRequest {

    public String identity;

    public List<InfoRequest> infoList = new ArrayList<>();

    public String getIdentity() {
        return identity;
    }

    public List <InfoRequest> getInfoList() {
        return infoList;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * Replaces the list reference, so the list created with the object is dropped.
     */
    public void setInfoList(List <InfoRequest> infoList) {
        this.infoList = infoList;
    }

}
