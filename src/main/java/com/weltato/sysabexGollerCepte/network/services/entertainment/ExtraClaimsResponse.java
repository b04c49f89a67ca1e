package com.weltato.sysabexGollerCepte.network.services.entertainment;

import java.util.List;

/** The extra-right packages on offer, with the text shown above their list. */
public class ExtraClaimsResponse {
    public String packageInfo;
    public List<ExtraClaimPackage> extraClaimPackages;
}
