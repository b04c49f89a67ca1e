package com.weltato.sysabexGollerCepte.network.services.obsalio;

import java.util.List;

/** The push server's profile of this device, holding its registered tags. */
public class ObsalioPushTagResponse {
    public Profile profile;

    public static class Profile {
        public List<String> gcPushTags;
    }
}
