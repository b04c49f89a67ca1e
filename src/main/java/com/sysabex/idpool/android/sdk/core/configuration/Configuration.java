/*
 * Keeps one InfoConfiguration per InfoType, created on first request and reused afterwards; the
 * named shortcuts just call getConfiguration for their type.
 */
package com.sysabex.idpool.android.sdk.core.configuration;

import com.sysabex.idpool.android.sdk.core.info.InfoConfiguration;
import com.sysabex.idpool.android.sdk.core.info.InfoType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wrapper for configurations.
 */
public class Configuration {

    public HashMap<InfoType, InfoConfiguration> infoConfigurations = new HashMap<>();

    public InfoConfiguration androidId() {
        return getConfiguration(InfoType.ANDROID_ID);
    }

    public InfoConfiguration getConfiguration(InfoType infoType) {
        InfoConfiguration infoConfiguration = infoConfigurations.get(infoType);
        // A missing entry is created with a reference back to this Configuration and stored, so
        // later calls for that type return the same object.
        if (infoConfiguration == null) {
            infoConfiguration = new InfoConfiguration(infoType, this);
            infoConfigurations.put(infoType, infoConfiguration);
        }
        return infoConfiguration;
    }

    public List <InfoConfiguration> getInfoConfigurationList() {
        // A new list is returned, in HashMap iteration order, which is not fixed.
        return new ArrayList<>(infoConfigurations.values());
    }

    public InfoConfiguration userReference() {
        return getConfiguration(InfoType.USER_REFERENCE);
    }
}
