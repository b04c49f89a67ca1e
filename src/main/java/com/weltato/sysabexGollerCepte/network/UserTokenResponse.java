package com.weltato.sysabexGollerCepte.network;

/** Tokens the auth endpoints hand out. */
public class UserTokenResponse {
    public String access_token;
    public String refresh_token;
    public String username;
}
