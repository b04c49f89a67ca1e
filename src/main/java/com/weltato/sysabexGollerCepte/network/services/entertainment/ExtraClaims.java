package com.weltato.sysabexGollerCepte.network.services.entertainment;

/** Rights bought on top of the package, with the texts and button of the extra-rights card. */
public class ExtraClaims {
    public Integer packagePlayableCount;
    public Integer weekPlayedCount;
    public String vrcClaimInfo;
    public String vrcClaimInfoMessage;
    public String buttonName;
}
