/*
 * Reads and writes the stored user reference as a string in the data preferences file through
 * SharedPreferencesManager; getUserReference returns null when none was stored.
 */
package com.sysabex.idpool.android.sdk.core.configuration;

/**
 * Wrapper for data container (currently user reference only).
 */
public class Data {

    public static String DATA_USER_REFERENCE = "user-reference";

    public String getUserReference() {
        return SharedPreferencesManager.readDataString(DATA_USER_REFERENCE);
    }

    public void setUserReference(String userReference) {
        SharedPreferencesManager.writeData(DATA_USER_REFERENCE, userReference);
    }
}
