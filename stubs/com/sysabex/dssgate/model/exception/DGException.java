/* Stand-in for the login SDK com.sysabex.dssgate: thrown when the SDK can't start a sign-in. */
package com.sysabex.dssgate.model.exception;

public class DGException extends Exception {
    public DGException(String message) {
        super(message);
    }
}
