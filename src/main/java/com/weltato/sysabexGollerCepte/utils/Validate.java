package com.weltato.sysabexGollerCepte.utils;

import java.util.Collection;
import java.util.Map;

public final class Validate {
    private Validate() {
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNullOrEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    /**
     * True when both are null or empty, or both hold the same text (case-sensitive): (null, "")
     * and ("push", "push") give true, (null, "push") gives false.
     */
    public static boolean stringsEqualOrEmpty(String a, String b) {
        return isNullOrEmpty(a) ? isNullOrEmpty(b) : a.equals(b);
    }
}
