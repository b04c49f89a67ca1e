/*
 * The followed teams, matches and TV programmes found for the ids in the notifications request.
 */
package com.weltato.sysabexGollerCepte.network.services.profile;

import java.util.List;

public class ProfileNotificationResponse {

    public List<TeamNotfication> followedTeamNotifications;
    public List<MatchNotfication> followedMatchNotifications;
    public List<TodayOnTvNotification> followedTodayInTvNotifications;
}
