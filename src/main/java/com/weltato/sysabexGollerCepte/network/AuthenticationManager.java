/*
 * Runs AuthService calls asynchronously and writes their tokens into one shared Session.
 * prepareApiToken stores the app token, while doLogin stores the user's token, refresh token and
 * name. Both share a callback from tokenCallback, whose flag picks which tokens to save. Requests
 * start from deviceBody's app and device ids, and failure text comes from serverMessage.
 */
package com.weltato.sysabexGollerCepte.network;

import com.google.gson.Gson;
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp;
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator;
import com.weltato.sysabexGollerCepte.network.authentication.Session;
import com.weltato.sysabexGollerCepte.network.services.authentication.AuthService;
import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse;
import com.weltato.sysabexGollerCepte.utils.Validate;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gets and drops the session's tokens. Callbacks run on the main thread; their strings are never
 * null.
 */
public class AuthenticationManager {
    /**
     * Created on the first getInstance call; ServiceGenerator's interceptor reads the token
     * through this same instance.
     */
    private static AuthenticationManager instance;
    private final Session session = new Session();

    public interface LoginCallback {
        void onLoginSucceeded(String username);

        void onLoginFailLed(String message);
    }

    public interface LogoutCallback {
        void onLogoutSucceeded(String message);

        void onLogoutFailed(String message);
    }

    public static synchronized AuthenticationManager getInstance() {
        if (instance == null) {
            instance = new AuthenticationManager();
        }
        return instance;
    }

    public Session getSession() {
        return session;
    }

    public AuthService getAuthService() {
        // Returns a fresh service on each call, built on a Retrofit that is rebuilt whenever the
        // base URL changes.
        return ServiceGenerator.createService(AuthService.class);
    }

    /** Fetches and saves the app's API token. */
    public void prepareApiToken(LoginCallback callback) {
        // With user set to false, the callback saves only the access token, as the API token.
        getAuthService().generateApiToken(deviceBody()).enqueue(tokenCallback(callback, false));
    }

    /** Trades the login SDK's token for the user's tokens and saves them. */
    public void doLogin(String loginToken, LoginCallback callback) {
        Map<String, String> body = deviceBody();
        // deviceBody returns a new map on each call, so adding the login token here changes no
        // other request.
        body.put("login_token", loginToken);
        getAuthService().login(body).enqueue(tokenCallback(callback, true));
    }

    /** Tells the server; the caller clears the session on success. */
    public void doLogout(LogoutCallback callback) {
        getAuthService().logout().enqueue(new Callback<BaseResponse<Object>>() {
            @Override
            public void onResponse(Call<BaseResponse<Object>> call, Response<BaseResponse<Object>> response) {
                if (response.isSuccessful()) {
                    // A successful reply with no body or no message still counts as success and is
                    // reported with an empty string.
                    callback.onLogoutSucceeded(response.body() != null ? text(response.body().message) : "");
                } else {
                    callback.onLogoutFailed(serverMessage(response));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<Object>> call, Throwable t) {
                // Reached on network or conversion errors, not on HTTP errors; the throwable's
                // message may be null, so text() guards it.
                callback.onLogoutFailed(text(t.getMessage()));
            }
        });
    }

    private Map<String, String> deviceBody() {
        Map<String, String> body = new HashMap<>();
        body.put("app_id", GollerCepteBaseApp.getInstance().globals.getAppId());
        body.put("device_id", GollerCepteBaseApp.getInstance().getDeviceId());
        return body;
    }

    private Callback<BaseResponse<UserTokenResponse>> tokenCallback(LoginCallback callback, boolean user) {
        return new Callback<BaseResponse<UserTokenResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserTokenResponse>> call, Response<BaseResponse<UserTokenResponse>> response) {
                BaseResponse<UserTokenResponse> body = response.body();
                // Only the access token is required; the refresh token and user name are passed on
                // as they are, even when null.
                if (!response.isSuccessful() || body == null || body.data == null || body.data.access_token == null) {
                    callback.onLoginFailLed(serverMessage(response));
                    return;
                }
                if (user) {
                    // Once the user token is stored, Session.getAuthToken prefers it, so later
                    // requests carry it instead of the API token.
                    session.saveUserToken(body.data.access_token);
                    session.saveRefreshToken(body.data.refresh_token);
                    session.saveUserName(body.data.username);
                } else {
                    session.saveApiToken(body.data.access_token);
                }
                callback.onLoginSucceeded(text(body.data.username));
            }

            @Override
            public void onFailure(Call<BaseResponse<UserTokenResponse>> call, Throwable t) {
                callback.onLoginFailLed(text(t.getMessage()));
            }
        };
    }

    /** meta.message_text, else message, of the body or the error body; else the HTTP reason. */
    private static String serverMessage(Response<? extends BaseResponse<?>> response) {
        BaseResponse<?> body = response.body();
        // Retrofit leaves the body null for non-2xx replies, so the envelope is parsed from the
        // error body; text that cannot be parsed is ignored.
        if (body == null && response.errorBody() != null) {
            try {
                body = new Gson().fromJson(response.errorBody().string(), BaseResponse.class);
            } catch (Exception ignored) {
            }
        }
        // An empty meta.message_text with message "Bad token" gives "Bad token"; if both are
        // empty, the HTTP reason phrase is used.
        String message = body == null ? null
                : body.meta != null && !Validate.isNullOrEmpty(body.meta.message_text) ? body.meta.message_text : body.message;
        return Validate.isNullOrEmpty(message) ? response.message() : message;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
