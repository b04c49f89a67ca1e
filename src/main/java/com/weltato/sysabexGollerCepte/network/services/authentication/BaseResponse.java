package com.weltato.sysabexGollerCepte.network.services.authentication;

/**
 * The API's envelope: data, plus meta with return_code ("0" for success) and message_text, and a
 * message to show the user.
 */
public class BaseResponse<T> {
    public T data;
    public Meta meta;
    public String message;

    public static class Meta {
        public String return_code;
        public String message_text;
    }
}
