package com.weltato.sysabexGollerCepte.network.services.comment;

import java.util.ArrayList;

/** A page of comments, newest first. */
public class CommentEntryResponse {

    private ArrayList<UserComment> userComment;

    public ArrayList<UserComment> getUserComment() {
        return userComment;
    }
}
