/*
 * Gives a readable message for each request outcome. The when covers every constant, so adding a
 * constant fails compilation until a message is added here.
 */
package com.evvinix.sspandroidsdk.utilities

val SspRequestResponse.details: String
    get() = when (this) {
        SspRequestResponse.SUCCESS -> "Success: Add request created "
        SspRequestResponse.INTERFACENOTIMPLEMENTED -> "Failed: Please set delegation parameters first"
        SspRequestResponse.SIZENOTAVAILABLEFORDEVICE -> "Failed: Selected Add size is not available for this device."
        SspRequestResponse.INVENTORYIDNOTVALID -> "Failed: Please check your inventory ID"
        SspRequestResponse.ADUNITIDNOTVALID -> "Failed: Please check your add unit ID"
        SspRequestResponse.NETWORKFAIL -> "Network request failed please check logs for more details"
    }

/**
 * The property getter already compiles to a static getDetails(SspRequestResponse), so this
 * function is exposed as detailsOf.
 */
@JvmName("detailsOf") fun getDetails(response: SspRequestResponse) = response.details
