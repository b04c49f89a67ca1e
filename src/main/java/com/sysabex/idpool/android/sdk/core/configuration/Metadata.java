package com.sysabex.idpool.android.sdk.core.configuration;

/**
 * Wrapper for metadata: where info is submitted and the profile / platform pair that makes up the
 * api key. Values live in the metadata preference file.
 */
public class Metadata {

    /**
     * Keys in the metadata preference file. Renaming one leaves previously stored values unreachable.
     */
    public static String METADATA_URL = "url";
    public static String METADATA_PROFILE_KEY = "profile-key";
    public static String METADATA_PLATFORM_KEY = "platform-key";

    /**
     * Base URL without a trailing slash; the endpoint path is appended to it.
     */
    public void setUrl(String url) {
        SharedPreferencesManager.writeMetadata(METADATA_URL, url);
    }

    public void setProfileKey(String profileKey) {
        SharedPreferencesManager.writeMetadata(METADATA_PROFILE_KEY, profileKey);
    }

    public void setPlatformKey(String platformKey) {
        SharedPreferencesManager.writeMetadata(METADATA_PLATFORM_KEY, platformKey);
    }
}
