/*
 * Feeds each touch event to a GestureDetector and turns its tap and long-press callbacks into the
 * hook methods below. onTouch also watches for the finger lifting after a long press. Taps are
 * split by the raw screen position, not by the position within the view.
 */
package com.weltato.sysabexGollerCepte.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Story-style touches: a tap on the left or right half of the screen, and a long press with its
 * release. Subclasses override the callbacks they need.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;
    private final DisplayMetrics displayMetrics;
    private boolean longPressed;

    public OnSwipeTouchListener(Context context, DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // onTouch returns this value for the down event, and true makes the view keep
                // sending the rest of the gesture here.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The raw x is compared against half the display width: on a 1080-pixel display, x
                // 539 counts as left and 540 as right.
                if (e.getRawX() < OnSwipeTouchListener.this.displayMetrics.widthPixels / 2f) {
                    onClickLeftPage();
                } else {
                    onClickRightPage();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Set before onLongClick so that onTouch can report the matching release.
                longPressed = true;
                onLongClick();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // This check runs before the detector sees the event, and a cancel counts as a release, so
        // onLongClickEnds fires once per long press.
        if (longPressed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            longPressed = false;
            onLongClickEnds();
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * All four hooks do nothing by default.
     */
    public void onClickLeftPage() {
    }

    public void onClickRightPage() {
    }

    public void onLongClick() {
    }

    public void onLongClickEnds() {
    }
}
