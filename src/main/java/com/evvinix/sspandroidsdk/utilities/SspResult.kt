/*
 * Result codes for an ad load: SUCCESS is 0 and the failures run from 1 to 6.
 */
package com.evvinix.sspandroidsdk.utilities

enum class SspResult(val value: Int) {
    SUCCESS(0),
    NETWORKERRORJSON(1),
    NETWORKREQUESTFAILED(2),
    NETWORKRESPONSEISEMPTY(3),
    DIDNTRECEIVEANYADDS(4),
    ADDVIEWCONSTRUCTORERROR(5),
    ADDCONTAINERSIZEISNOTCORRECT(6)
}
