package com.weltato.sysabexGollerCepte.network.services.comment;

/**
 * A comment written on a match or a news item. The app posts it with only its text; the server
 * fills in the id, the writer and the time. id 0 means the server gave none.
 */
public class UserComment {

    private int id;
    private String text;
    private String userNickName;
    private String timestamp;
    private String userBadgeImageUrl;

    public UserComment() {
    }

    public UserComment(String text) {
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserBadgeImageUrl() {
        return userBadgeImageUrl;
    }

    public void setUserBadgeImageUrl(String userBadgeImageUrl) {
        this.userBadgeImageUrl = userBadgeImageUrl;
    }

    /** Worth showing: it has some text. */
    public boolean isValid() {
        return text != null && !text.trim().isEmpty();
    }
}
