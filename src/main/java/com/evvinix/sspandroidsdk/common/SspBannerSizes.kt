/*
 * Lists the banner size kinds, each tagged with a fixed integer from 0 to 5.
 */
package com.evvinix.sspandroidsdk.common

enum class SspBannerSizes(val value: Int) {
    BANNER(0),
    LARGEBANNER(1),
    MEDIUMRECT(2),
    LARGERECT(3),
    FULLSIZE(4),
    LEADERBOARD(5)
}
