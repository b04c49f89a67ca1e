/*
 * Stand-in for PageIndicatorView's animation types (com.rd.animation.type.AnimationType), not
 * served by Maven. The stand-in view draws every type the same way, without animation.
 */
package com.rd.animation.type;

public enum AnimationType {
    NONE, WORM
}
