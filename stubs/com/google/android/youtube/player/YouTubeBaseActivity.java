/*
 * Stand-in for the YouTube Android Player API's host activity
 * (com.google.android.youtube.player.YouTubeBaseActivity), a jar not served by Maven.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
