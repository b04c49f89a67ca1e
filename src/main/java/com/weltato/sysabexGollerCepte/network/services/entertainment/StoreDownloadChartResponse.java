package com.weltato.sysabexGollerCepte.network.services.entertainment;

/** Download count of one team app. */
public class StoreDownloadChartResponse {
    public String appName;
    public int downloadCount;
}
