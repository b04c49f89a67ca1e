package com.sysabex.gollercepte.exception

/** A service call that gave no response at all. */
class NullException : BaseException("Null response")
