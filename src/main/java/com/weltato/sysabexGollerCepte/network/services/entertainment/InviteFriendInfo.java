package com.weltato.sysabexGollerCepte.network.services.entertainment;

/** Texts of the invite card and screen; open tells whether inviting is open. */
public class InviteFriendInfo {
    public String cardTitle;
    public String cardText;
    public String detailTitle;
    public String detailInfoText;
    public String warningTitle;
    public String warningInfoText;
    public Boolean open;
}
