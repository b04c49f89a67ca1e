/*
 * Supplies this build's configuration to code that reads it through GCGlobalsBase. The constructor
 * reads eight values once, from string, integer and bool resources. Because those values are kept
 * in final fields, each getter returns what was read at construction, and a changed resource is
 * seen only by a new instance. When GCGlobalsBase.instance is this object, PrefsEncrypted names
 * its preferences file with getPreferencesName.
 */
package com.weltato.sysabexGollerCepte.utils;

import android.content.Context;
import android.content.res.Resources;

import com.weltato.sysabexGollerCepte.R;

/**
 * This app's values, read from the gc_* resources (values/core.xml). The other getters have no
 * known value and give null or 0.
 */
public class GCGlobals extends GCGlobalsBase {
    /**
     * These six strings and the two fields below are the only values that come from resources.
     */
    private final String appId, appName, teamNameShort, emailToSupport, preferencesName, obsalioSdkKey;
    private final int teamId;
    private final boolean mainApp;

    /**
     * Resources getters throw Resources.NotFoundException when an id has no value, so construction
     * fails rather than yielding a partly filled object.
     */
    public GCGlobals(Context context) {
        Resources r = context.getResources();
        appId = r.getString(R.string.gc_app_id);
        appName = r.getString(R.string.gc_app_name);
        teamNameShort = r.getString(R.string.gc_team_name_short);
        emailToSupport = r.getString(R.string.gc_email_to_support);
        preferencesName = r.getString(R.string.gc_preferences_name);
        obsalioSdkKey = r.getString(R.string.gc_obsalio_sdk_key);
        // The team id and the main-app flag are typed resources, so no text parsing is needed.
        teamId = r.getInteger(R.integer.gc_team_id);
        mainApp = r.getBoolean(R.bool.gc_is_main_app);
    }

    @Override public String getAppId() { return appId; }
    @Override public String getAppName() { return appName; }
    @Override public String getTeamNameShort() { return teamNameShort; }
    @Override public String getEmailToSupport() { return emailToSupport; }
    /**
     * Changing this resource makes PrefsEncrypted open a different, empty preferences file, so
     * stored settings are no longer found.
     */
    @Override public String getPreferencesName() { return preferencesName; }
    @Override public int getTeamId() { return teamId; }
    @Override public boolean isMainApp() { return mainApp; }

    /**
     * This class reads no version code, so it always reports 0.
     */
    @Override public int getAppVersionCode() { return 0; }
    @Override public String getTeamName() { return null; }
    @Override public int getFootballId() { return 0; }
    @Override public String getShareLink() { return null; }
    @Override public int getBasketballId() { return 0; }
    @Override public String getToplaKazanEvent() { return null; }
    @Override public String getSeamlessToken() { return null; }
    @Override public String getAppSecret() { return null; }
    @Override public String getAdjustKey() { return null; }
    @Override public int getNationalTeamId() { return 0; }
    @Override public int getVolleyballId() { return 0; }
    @Override public String getBugSenseApiKey() { return null; }
    @Override public String getBugSenseAppId() { return null; }
    @Override public int getBasketballTeamId() { return 0; }
    @Override public int getVolleyballTeamId() { return 0; }
    /**
     * This is resource-backed like the getters above, although it sits among the fixed-value ones.
     */
    @Override public String getObsalioSdkKey() { return obsalioSdkKey; }
    @Override public String getPanFrameRegistrationKey() { return null; }
    @Override public String getHuaweiAppId() { return null; }
    @Override public String getAppShareImgUrl() { return null; }
    @Override public int getBasketballWomenTeamId() { return 0; }
    @Override public int getVolleyballWomenTeamId() { return 0; }
    @Override public String getPushAppId() { return null; }
    @Override public String getPushSecretKey() { return null; }
    @Override public String getPushSenderId() { return null; }
    @Override public String getEightDigitsTrackingCode() { return null; }
    @Override public String getEightDigitsApiKey() { return null; }
    @Override public String getEightDigitsApiUrl() { return null; }
}
