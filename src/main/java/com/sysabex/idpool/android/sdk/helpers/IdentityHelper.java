package com.sysabex.idpool.android.sdk.helpers;

import com.sysabex.idpool.android.sdk.core.Util;
import com.sysabex.idpool.android.sdk.core.configuration.SharedPreferencesManager;

/**
 * Identity of this installation, sent with every submit.
 */
public class IdentityHelper {

    public static String METADATA_IDENTITY = "identity";

    /**
     * A UUID made on the first call and kept in the metadata preference file.
     */
    public static String id() {
        String id = SharedPreferencesManager.readMetadataString(METADATA_IDENTITY);
        if (id == null) {
            id = Util.getUUID();
            SharedPreferencesManager.writeMetadata(METADATA_IDENTITY, id);
        }
        return id;
    }
}
