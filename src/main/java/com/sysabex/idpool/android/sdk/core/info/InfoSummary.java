/*
 * Carries one row of the INFO_SUMMARY view, filled by DbManager.getInfoSummary: a type, how many
 * rows it has, and its oldest and newest create dates.
 */
package com.sysabex.idpool.android.sdk.core.info;

import com.sysabex.idpool.android.sdk.core.Util;

import java.util.Date;

public class InfoSummary {

    public int infoCount;
    public InfoType infoType;
    public Date maxInfoDate;
    public Date minInfoDate;

    public int getInfoCount() {
        return infoCount;
    }

    public InfoType getInfoType() {
        return infoType;
    }

    public Date getMaxInfoDate() {
        return maxInfoDate;
    }

    public Date getMinInfoDate() {
        return minInfoDate;
    }

    public void setInfoCount(int infoCount) {
        this.infoCount = infoCount;
    }

    public void setInfoType(InfoType infoType) {
        this.infoType = infoType;
    }

    public void setMaxInfoDate(Date maxInfoDate) {
        this.maxInfoDate = maxInfoDate;
    }

    public void setMinInfoDate(Date minInfoDate) {
        this.minInfoDate = minInfoDate;
    }

    @Override
    public String toString() {
        // Uses the null-safe helpers so that a summary with an unknown (null) type or unset dates
        // still prints instead of throwing.
        return Util.nullSafeEnumName(infoType) + ", " +
                getInfoCount() + ", " +
                Util.formatDate(Util.nullSafeDate(minInfoDate)) + ", " +
                Util.formatDate(Util.nullSafeDate(maxInfoDate));
    }

}
