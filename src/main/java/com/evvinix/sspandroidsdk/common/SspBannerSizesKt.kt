/*
 * Adds extension properties that give each banner size its device class and dimensions. The file
 * name exposes these to Java as static getters on SspBannerSizesKt, such as
 * SspBannerSizesKt.getWidth(size).
 */
@file:JvmName("SspBannerSizesKt")

package com.evvinix.sspandroidsdk.common

val SspBannerSizes.description: String
    get() {
        // The when covers every constant with no else branch, so a new size will not compile until
        // it is added here.
        return when (this) {
            SspBannerSizes.BANNER, SspBannerSizes.LARGEBANNER, SspBannerSizes.MEDIUMRECT, SspBannerSizes.LARGERECT  -> "phones + tablet"

            SspBannerSizes.FULLSIZE, SspBannerSizes.LEADERBOARD -> "tablet"
        }
    }

val SspBannerSizes.width: Int
    get() {
        return when (this) {
            SspBannerSizes.BANNER, SspBannerSizes.LARGEBANNER -> 320
            SspBannerSizes.MEDIUMRECT -> 300
            SspBannerSizes.LARGERECT -> 336
            SspBannerSizes.FULLSIZE -> 468
            SspBannerSizes.LEADERBOARD -> 728
        }
    }

val SspBannerSizes.height: Int
    get() {
        // Paired with width, LEADERBOARD gives 728 x 90 and MEDIUMRECT gives 300 x 250.
        return when (this) {
            SspBannerSizes.BANNER -> 50
            SspBannerSizes.LARGEBANNER -> 100
            SspBannerSizes.MEDIUMRECT -> 250
            SspBannerSizes.LARGERECT -> 280
            SspBannerSizes.FULLSIZE -> 60
            SspBannerSizes.LEADERBOARD -> 90
        }
    }
