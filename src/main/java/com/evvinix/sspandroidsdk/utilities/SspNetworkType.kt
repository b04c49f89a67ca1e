/*
 * Kinds of network connection. Their numeric codes come from the networkType extension.
 */
package com.evvinix.sspandroidsdk.utilities

enum class SspNetworkType {
    UNKNOWN,
    ETHERNET,
    WIFI,
    MOBILE,
    TWOG,
    THREEG,
    FOURG,
    FIVEG
}
