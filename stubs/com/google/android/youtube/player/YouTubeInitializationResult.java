/*
 * Stand-in for the YouTube Android Player API's initialisation result
 * (com.google.android.youtube.player.YouTubeInitializationResult), not served by Maven.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
