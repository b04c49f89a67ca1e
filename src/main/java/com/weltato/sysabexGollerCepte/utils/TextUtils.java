package com.weltato.sysabexGollerCepte.utils;

import android.content.Context;
import android.os.Build;

import com.weltato.sysabexGollerCepte.GollerCepteBaseApp;

public final class TextUtils {
    /** Comment length bounds, in characters of the text as typed. */
    public static final int MIN_COMMENT_LENGTH = 3;
    public static final int MAX_COMMENT_LENGTH = 500;

    private TextUtils() {
    }

    public static boolean isValidComment(String comment) {
        return comment != null && comment.length() >= MIN_COMMENT_LENGTH;
    }

    public static boolean isLimitComment(String comment) {
        return comment.length() <= MAX_COMMENT_LENGTH;
    }

    /** Drops the lines that hold only whitespace: "a\n\n \nb" gives "a\nb". */
    public static String removeEmptyLines(String text) {
        return text.replaceAll("(?m)^[ \\t]*\\r?\\n", "");
    }

    /**
     * The contact-us mail body: the message, then the app, device and user lines support needs.
     * Empty values leave their line out.
     */
    public static String getContactUsEmailAutoText(Context context, String message, String msisdn,
                                                   String email, String userId) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        StringBuilder sb = new StringBuilder(message == null ? "" : message).append("\n\n----\n");
        line(sb, "Uygulama", GollerCepteBaseApp.getInstance().globals.getAppName() + " " + version);
        line(sb, "Cihaz", DeviceUtils.getInstance(context).getDeviceName());
        line(sb, "Android", Build.VERSION.RELEASE);
        line(sb, "Numara", msisdn);
        line(sb, "E-posta", email);
        line(sb, "Kullanıcı", userId);
        return sb.toString();
    }

    private static void line(StringBuilder sb, String label, String value) {
        if (!Validate.isNullOrEmpty(value)) {
            sb.append(label).append(": ").append(value.trim()).append('\n');
        }
    }
}
