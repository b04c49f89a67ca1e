/*
 * Stand-in for Huawei's HMS SMS constants (com.huawei.hms.support.sms.common.ReadSmsConstant), not
 * served by Maven: the extra of the SMS broadcast that holds the message text.
 */
package com.huawei.hms.support.sms.common;

public final class ReadSmsConstant {
    public static final String EXTRA_SMS_MESSAGE = "com.huawei.hms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private ReadSmsConstant() {
    }
}
