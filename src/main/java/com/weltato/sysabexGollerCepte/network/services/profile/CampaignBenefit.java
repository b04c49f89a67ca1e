package com.weltato.sysabexGollerCepte.network.services.profile;

/** A campaign right the user has earned; value is the number of rights left. */
public class CampaignBenefit {

    public String campaignId;
    public String name;
    public String startDate;
    public String endDate;
    public Integer value;
}
