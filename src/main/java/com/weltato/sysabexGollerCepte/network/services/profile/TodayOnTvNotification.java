/*
 * A followed TV programme: its id, name, channel and date.
 */
package com.weltato.sysabexGollerCepte.network.services.profile;

public class TodayOnTvNotification {

    public String todayInTvId;
    public String name;
    public String channel;
    /** yyyy-MM-dd'T'HH:mm:ss */
    public String rawDate;
}
