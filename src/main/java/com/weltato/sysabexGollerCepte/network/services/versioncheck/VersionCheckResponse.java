package com.weltato.sysabexGollerCepte.network.services.versioncheck;

/** mobileUpdateInformationType: "FORCE_UPDATE", "SOFT_UPDATE" or "NO_UPDATE". */
public class VersionCheckResponse {
    public String mobileUpdateInformationType;
    public String updateMessage;
}
