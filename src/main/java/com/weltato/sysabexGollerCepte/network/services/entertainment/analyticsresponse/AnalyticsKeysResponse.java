package com.weltato.sysabexGollerCepte.network.services.entertainment.analyticsresponse;

import java.util.List;

/** The user config: analytics keys and the remote config key/value pairs. */
public class AnalyticsKeysResponse {
    public AnalyticsKeys customAnalyticKeys;
    public List<RemoteConfig> remoteConfigs;

    public static class RemoteConfig {
        public String key;
        public String value;
    }
}
