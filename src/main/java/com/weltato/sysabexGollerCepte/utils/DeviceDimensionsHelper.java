/*
 * Converts dp to whole pixels by the display density, rounding: 10dp at density 2.75 gives 27.5,
 * then 28.
 */
package com.weltato.sysabexGollerCepte.utils;

import android.content.Context;

public final class DeviceDimensionsHelper {
    private DeviceDimensionsHelper() {
    }

    public static int convertDpToPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
