/*
 * Activity helpers: toasts raised through the application context, and hiding the soft keyboard.
 */
package com.weltato.sysabexGollerCepte.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.weltato.sysabexGollerCepte.GollerCepteBaseApp;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * Using the application context rather than an activity lets code that holds no activity raise
     * a toast.
     */
    public static void showToast(String message) {
        Toast.makeText(GollerCepteBaseApp.getContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(String message) {
        Toast.makeText(GollerCepteBaseApp.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** Hides the soft keyboard of the activity's focused view, if any. */
    public static void dismissKeyBoard(Activity activity) {
        // The window token of the focused view tells the input method manager which window's
        // keyboard to hide.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 passes no hide conditions.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
