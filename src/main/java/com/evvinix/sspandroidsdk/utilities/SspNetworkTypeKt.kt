/*
 * Maps each network type to a code from 0 to 7 in declaration order; for example, WIFI gives 2.
 */
package com.evvinix.sspandroidsdk.utilities

val SspNetworkType.networkType: Int
    get() = when (this) {
        SspNetworkType.UNKNOWN -> 0
        SspNetworkType.ETHERNET -> 1
        SspNetworkType.WIFI -> 2
        SspNetworkType.MOBILE -> 3
        SspNetworkType.TWOG -> 4
        SspNetworkType.THREEG -> 5
        SspNetworkType.FOURG -> 6
        SspNetworkType.FIVEG -> 7
    }

/**
 * Renamed because the property's getter already compiles to a static
 * getNetworkType(SspNetworkType).
 */
@JvmName("networkTypeOf") fun getNetworkType(sspNetworkType: SspNetworkType) = sspNetworkType.networkType
