/*
 * Body of an ad response as parsed by Gson: a result code, an optional error message, and an
 * optional ad string with width and height.
 */
package com.evvinix.sspandroidsdk.rest

import com.evvinix.sspandroidsdk.utilities.SspResult

data class AdResponse(var sspResult: SspResult,
                      var errorMessage: String ? = null,
                      val ad : String? = null,
                      val width: Int? = null,
                      val height: Int? = null
)
