/*
 * Abstract base for per-app configuration. It holds static shared state (one instance slot, a few
 * message fields and arrays of tab titles) and declares abstract getters that a concrete subclass
 * implements to return the names, numeric ids, keys and URLs of its app build.
 */
package com.weltato.sysabexGollerCepte.utils;

public abstract class GCGlobalsBase {

    /**
     * Nothing here assigns this slot, so code that reads it depends on a subclass instance being
     * stored first.
     */
    public static GCGlobalsBase instance;

    /**
     * These start as false and null, and nothing in this class writes them.
     */
    public static boolean isDepthInFun;
    public static String message;
    public static String from;

    /**
     * Each array holds one display label per tab. They are public, static and mutable, so any
     * change to an element is seen everywhere in the process.
     */
    public static String[] news_tab_current_array = new String[]{"Haberler"};
    public static String[] tab_fixture_array = new String[]{"Fikstür", "Puan Durumu", "Panorama"};
    public static String[] tab_analyse_array = new String[]{"İddaa Analiz"};
    public static String[] tab_livescore_array = new String[]{"Canlı Skor"};
    public static String[] tab_fun_array = new String[]{"Eğlence"};


    public static String[] tab_profile_array = new String[]{"ÜYELİK", "AYARLAR", "YARDIM"};

    public static String[] tab_team_detail = new String[]{"KADRO", "MAÇ"};
    public static String[] tab_all_videos = new String[]{"TÜM VİDEOLAR"};


    /**
     * Every getter below is abstract with no default, so a concrete subclass must implement all of
     * them.
     */
    public abstract String getAppId();

    public abstract int getAppVersionCode();

    public abstract String getAppName();

    public abstract String getEmailToSupport();

    public abstract boolean isMainApp();

    public abstract String getTeamName();

    public abstract String getTeamNameShort();

    public abstract int getFootballId();

    public abstract int getTeamId();

    public abstract String getShareLink();

    public abstract int getBasketballId();

    public abstract String getToplaKazanEvent();

    public abstract String getSeamlessToken();

    public abstract String getAppSecret();

    public abstract String getAdjustKey();

    public abstract int getNationalTeamId();

    public abstract int getVolleyballId();

    public abstract String getBugSenseApiKey();

    public abstract String getBugSenseAppId();


    public abstract int getBasketballTeamId();

    public abstract int getVolleyballTeamId();

    public abstract String getObsalioSdkKey();

    public abstract String getPanFrameRegistrationKey();

    public abstract String getHuaweiAppId();

    public abstract String getPreferencesName();

    public abstract String getAppShareImgUrl();

    public abstract int getBasketballWomenTeamId();

    public abstract int getVolleyballWomenTeamId();

    public abstract String getPushAppId();

    public abstract String getPushSecretKey();

    public abstract String getPushSenderId();

    public abstract String getEightDigitsTrackingCode();

    public abstract String getEightDigitsApiKey();

    public abstract String getEightDigitsApiUrl();

}
