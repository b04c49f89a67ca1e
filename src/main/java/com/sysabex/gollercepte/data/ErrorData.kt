package com.sysabex.gollercepte.data

/** The JSON body of an HTTP error response. */
data class ErrorData(val message: String?)
