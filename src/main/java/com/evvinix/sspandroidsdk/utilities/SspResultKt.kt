/*
 * Maps each ad-load result to a message. The when must stay exhaustive, and the two network
 * failure codes share one message.
 */
package com.evvinix.sspandroidsdk.utilities

val SspResult.details: String
    get() = when (this) {
        SspResult.SUCCESS -> "Success: Add request created"
        SspResult.NETWORKERRORJSON -> "Couldn't parse response JSON"
        SspResult.NETWORKREQUESTFAILED,
        SspResult.NETWORKRESPONSEISEMPTY,
        -> "Network request failed please check logs for more details"
        SspResult.DIDNTRECEIVEANYADDS -> "Didn't receive any add from server"
        SspResult.ADDVIEWCONSTRUCTORERROR -> "Couldn't create webview to show adds."
        SspResult.ADDCONTAINERSIZEISNOTCORRECT -> "Add container view size is not suitable for selected add size."
    }

// Function forms of details, as the SDK calls it.
@JvmName("detailsOf") fun getDetails(result: SspResult) = result.details
/**
 * Both this receiver form and the details getter would compile to a static getDetails(SspResult),
 * so this one takes a separate JVM name.
 */
@JvmName("detailsOfReceiver") fun SspResult.getDetails() = details
