/* Stand-in for the login SDK com.sysabex.dssgate: a sign-in result read from its result intent. */
package com.sysabex.dssgate.model.result;

import android.content.Intent;

public class DGResult {

    public static final String EXTRA_TYPE = "dgResultType";
    public static final String EXTRA_TOKEN = "loginToken";

    private final DGResultType dgResultType;
    private final String loginToken;

    public DGResult(Intent data) {
        String type = data.getStringExtra(EXTRA_TYPE);
        dgResultType = type == null ? null : DGResultType.valueOf(type);
        loginToken = data.getStringExtra(EXTRA_TOKEN);
    }

    /** Null when the intent carries no sign-in. */
    public DGResultType getDgResultType() {
        return dgResultType;
    }

    public String getLoginToken() {
        return loginToken;
    }
}
