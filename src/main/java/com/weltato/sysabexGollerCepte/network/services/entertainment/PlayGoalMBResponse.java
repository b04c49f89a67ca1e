/*
 * Answer to a free play: a status flag and a message.
 */
package com.weltato.sysabexGollerCepte.network.services.entertainment;

public class PlayGoalMBResponse {
    public boolean status;
    public String message;
}
