package com.sysabex.gollercepte.exception

/** A request refused for authentication (HTTP 401). */
class AuthException : BaseException()
