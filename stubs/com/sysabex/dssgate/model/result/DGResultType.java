/* Stand-in for the login SDK com.sysabex.dssgate: how a sign-in ended. */
package com.sysabex.dssgate.model.result;

public enum DGResultType {
    SUCCESS_LOGIN
}
