/*
 * A followed team, with the url of its formation image.
 */
package com.weltato.sysabexGollerCepte.network.services.profile;

public class TeamNotfication {

    public String teamId;
    public String name;
    public String formationImageUrl;
}
