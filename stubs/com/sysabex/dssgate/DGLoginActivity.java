/*
 * Stand-in for the login SDK com.sysabex.dssgate: its sign-in screen. It shows nothing and answers
 * at once: RESULT_OK with the login token of the system property "dssgate.login_token", or
 * RESULT_CANCELED when the run is set up with no user.
 */
package com.sysabex.dssgate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sysabex.dssgate.model.result.DGResult;
import com.sysabex.dssgate.model.result.DGResultType;

public class DGLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = System.getProperty("dssgate.login_token");
        if (token == null || token.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra(DGResult.EXTRA_TYPE, DGResultType.SUCCESS_LOGIN.name())
                    .putExtra(DGResult.EXTRA_TOKEN, token));
        }
        finish();
    }
}
