/*
 * Gson fills the private count from JSON; if the field is absent, it stays 0.
 */
package com.weltato.sysabexGollerCepte.network.services.comment;

public class CommentCountResponse {

    private int count;

    public int getCount() {
        return count;
    }
}
