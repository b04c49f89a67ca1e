/*
 * Stand-in for DiscreteScrollView's orientation (com.yarolegovich.discretescrollview.DSVOrientation),
 * not served by Maven.
 */
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL, VERTICAL
}
