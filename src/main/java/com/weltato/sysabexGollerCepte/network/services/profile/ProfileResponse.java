/*
 * Profile answer; UserBadges holds the image urls of the badge now held and of the next one.
 */
package com.weltato.sysabexGollerCepte.network.services.profile;

import java.util.ArrayList;
import java.util.List;

public class ProfileResponse {

    public UserBadges userBadges;
    public ArrayList<CampaignBenefit> campaignBenefits;
    public List<UserPackage> userPackages;

    public static class UserBadges {
        public String currentBadgeImageUrl;
        public String nextBadgeImageUrl;
    }
}
