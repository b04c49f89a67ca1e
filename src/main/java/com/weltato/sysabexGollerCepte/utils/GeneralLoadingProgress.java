/*
 * Keeps a single non-cancelable spinner dialog on a lazily created shared instance. showProgress
 * replaces a dialog owned by another activity. dismissProgress forgets the current dialog whether
 * or not it could be dismissed. APITaskManager shows the spinner when a request is added and
 * dismisses it once no task is left.
 */
package com.weltato.sysabexGollerCepte.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * The app-wide loading spinner: one dialog at a time, shown over the given activity.
 */
public final class GeneralLoadingProgress {
    private static GeneralLoadingProgress instance;
    private Dialog dialog;

    private GeneralLoadingProgress() {
    }

    public static GeneralLoadingProgress getInstance() {
        if (instance == null) {
            instance = new GeneralLoadingProgress();
        }
        return instance;
    }

    /** Does nothing without a live activity or while the spinner already shows over it. */
    public void showProgress(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        // Repeated calls from the same activity keep the existing dialog, and a different owner
        // falls through to replace it.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) return;
        // The old dialog is cleared first, so at most one spinner is referenced.
        dismissProgress();
        dialog = new Dialog(activity);
        dialog.setOwnerActivity(activity);
        // Back cannot cancel it, so only dismissProgress removes it.
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            Activity owner = dialog.getOwnerActivity();
            // Dismissing is skipped when the owner is destroyed, because its window is gone; the
            // reference is dropped either way.
            if (owner == null || !owner.isDestroyed()) dialog.dismiss();
        }
        dialog = null;
    }
}
