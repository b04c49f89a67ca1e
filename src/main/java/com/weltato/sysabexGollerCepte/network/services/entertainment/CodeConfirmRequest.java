package com.weltato.sysabexGollerCepte.network.services.entertainment;

/** The code the user received by SMS. */
public class CodeConfirmRequest {
    public final int code;

    public CodeConfirmRequest(int code) {
        this.code = code;
    }
}
