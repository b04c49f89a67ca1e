package com.weltato.sysabexGollerCepte.network.services.pushnotification;

/** A kind of match or team event a push can be registered for (goal, kick-off...). */
public class PushEventType {
    public int code;
    public String description;
    public String iconURL;
    public boolean defaultOpen;
}
