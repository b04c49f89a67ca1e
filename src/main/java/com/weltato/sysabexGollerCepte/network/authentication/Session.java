package com.weltato.sysabexGollerCepte.network.authentication;

import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted;
import com.weltato.sysabexGollerCepte.utils.Validate;

/**
 * The signed-in state, kept in PrefsEncrypted: the app's API token (every install gets one), and
 * once a user logs in, the user's access and refresh tokens and user name. The login type lives
 * only in memory.
 */
public class Session {
    private static final String API_TOKEN = "apiToken";
    private static final String USER_TOKEN = "userToken";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String USER_NAME = "userName";

    public enum LoginType {
        AUTO_LOGIN
    }

    private LoginType loginType;

    public boolean isLoggedIn() {
        return !Validate.isNullOrEmpty(getUserToken());
    }

    public String getApiToken() {
        return PrefsEncrypted.getString(API_TOKEN, null);
    }

    public boolean hasApiToken() {
        return !Validate.isNullOrEmpty(getApiToken());
    }

    public void saveApiToken(String token) {
        PrefsEncrypted.putString(API_TOKEN, token);
    }

    public String getUserToken() {
        return PrefsEncrypted.getString(USER_TOKEN, null);
    }

    public void saveUserToken(String token) {
        PrefsEncrypted.putString(USER_TOKEN, token);
    }

    public String getRefreshToken() {
        return PrefsEncrypted.getString(REFRESH_TOKEN, null);
    }

    public void saveRefreshToken(String token) {
        PrefsEncrypted.putString(REFRESH_TOKEN, token);
    }

    public String getUserName() {
        return PrefsEncrypted.getString(USER_NAME, null);
    }

    public void saveUserName(String userName) {
        PrefsEncrypted.putString(USER_NAME, userName);
    }

    /** The token API calls carry: the user's once logged in, else the app's. */
    public String getAuthToken() {
        return isLoggedIn() ? getUserToken() : getApiToken();
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    /** Forgets the user; the app's API token stays. */
    public void logOut() {
        PrefsEncrypted.remove(USER_TOKEN);
        PrefsEncrypted.remove(REFRESH_TOKEN);
        PrefsEncrypted.remove(USER_NAME);
        loginType = null;
    }
}
