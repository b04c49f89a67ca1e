/*
 * Outcome codes for creating an ad request, with SUCCESS as 0. Their messages come from details.
 */
package com.evvinix.sspandroidsdk.utilities

enum class SspRequestResponse(val value: Int) {
    SUCCESS(0),
    INTERFACENOTIMPLEMENTED(1),
    SIZENOTAVAILABLEFORDEVICE(2),
    INVENTORYIDNOTVALID(3),
    ADUNITIDNOTVALID(4),
    NETWORKFAIL(5),
}
