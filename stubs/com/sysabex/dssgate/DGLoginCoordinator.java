/*
 * Stand-in for the login SDK com.sysabex.dssgate (not served by any registry). Instead of the
 * SDK's sign-in screens, startForLogin opens DGLoginActivity, which signs in the user the run is
 * set up with: the login token in the system property "dssgate.login_token", which the app trades
 * for its own tokens at the backend (auth/login, the "logins" of stubs/backend/CoreRoutes.java).
 */
package com.sysabex.dssgate;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sysabex.dssgate.model.exception.DGException;
import com.sysabex.dssgate.model.result.DGResult;

public class DGLoginCoordinator {

    /** The request code the sign-in result comes back to the activity with. */
    public static final int REQUEST_CODE = 888;

    private final int appId;

    private DGLoginCoordinator(int appId) {
        this.appId = appId;
    }

    /** Opens the sign-in; the flags choose among the real SDK's screens, which the stand-in has none of. */
    public void startForLogin(Activity activity, boolean... flags) throws DGException {
        if (appId <= 0) throw new DGException("appId is not set");
        activity.startActivityForResult(new Intent(activity, DGLoginActivity.class), REQUEST_CODE);
    }

    public static DGResult getDGResult(Intent data) {
        return new DGResult(data);
    }

    /** The stand-in keeps no session of its own: the next sign-in signs the run's user in again. */
    public static void logout(Fragment fragment, int appId) {
    }

    public static class Builder {
        private int appId;

        public Builder appId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder environment(DGEnvironment environment) {
            return this;
        }

        public DGLoginCoordinator build() {
            return new DGLoginCoordinator(appId);
        }
    }
}
