/*
 * A followed match: its id, name and date.
 */
package com.weltato.sysabexGollerCepte.network.services.profile;

public class MatchNotfication {

    public String matchId;
    public String name;
    /** yyyy-MM-dd'T'HH:mm:ss */
    public String matchDate;
}
