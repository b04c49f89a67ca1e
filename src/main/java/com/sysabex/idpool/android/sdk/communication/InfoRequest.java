/*
 * Plain mutable record of one info item, its code, its type and its creation date, all held as
 * strings with public fields and matching accessors.
 */
package com.sysabex.idpool.android.sdk.communication;

public class InfoRequest {

    public String info;

    public String infoCode;

    /**
     * The creation date stays a string, so any formatting or parsing happens where it is set or
     * read.
     */
    public String infoCreateDate;

    public String infoType;

    public String getInfo() {
        return info;
    }

    public String getInfoCode() {
        return infoCode;
    }

    public String getInfoCreateDate() {
        return infoCreateDate;
    }

    public String getInfoType() {
        return infoType;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInfoCode(String infoCode) {
        this.infoCode = infoCode;
    }

    public void setInfoCreateDate(String infoCreateDate) {
        this.infoCreateDate = infoCreateDate;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

}
