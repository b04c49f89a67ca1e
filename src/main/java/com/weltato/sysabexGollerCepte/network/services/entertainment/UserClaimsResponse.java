package com.weltato.sysabexGollerCepte.network.services.entertainment;

/**
 * The user's rights to play "100 MB per goal". canPlayFree tells whether a free right is left;
 * otherwise a play goes through SMS confirmation. message may hold "$matchName$" for the match.
 */
public class UserClaimsResponse {
    public Boolean canPlay;
    public Boolean canPlayFree;
    public Boolean sysabexSubscriber;
    public String message;
    public String packageExpireInfo;
    public UserClaims userClaims;
    public ExtraClaims userExtraClaims;

    /** Rights of the week from the package: how many may be played and how many were played. */
    public static class UserClaims {
        public Integer packagePlayableCount;
        public Integer weekPlayedCount;
    }
}
