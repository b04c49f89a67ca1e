/*
 * Writes each summary row from DbManager to the info log, one line per row; an empty summary logs
 * nothing.
 */
package com.sysabex.idpool.android.sdk.core.reporter;

import com.sysabex.idpool.android.sdk.IdPoolLog;
import com.sysabex.idpool.android.sdk.core.db.DbManager;
import com.sysabex.idpool.android.sdk.core.info.InfoSummary;

import java.util.List;

public class Reporter {
    public void logInfoSummary() {
        List<InfoSummary> infoSummaries = DbManager.get().getInfoSummary();
        for (InfoSummary infoSummary: infoSummaries) {
            IdPoolLog.i(infoSummary.toString());
        }
    }
}
