package com.weltato.sysabexGollerCepte.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class Utils {
    private Utils() {
    }

    public static int dpToPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A rectangle with only its bottom corners rounded by radiusDp, filled with color ("#aarrggbb"
     * or "#rrggbb"); a null color leaves it unfilled.
     */
    public static Drawable updateBottomCorners(Context context, double radiusDp, String color) {
        float r = (float) (radiusDp * context.getResources().getDisplayMetrics().density);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, r, r, r, r});
        if (color != null) {
            drawable.setColor(Color.parseColor(color));
        }
        return drawable;
    }
}
