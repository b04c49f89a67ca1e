/* Stand-in for the login SDK com.sysabex.dssgate: the environment the SDK signs in against. */
package com.sysabex.dssgate;

public enum DGEnvironment {
    PROD
}
