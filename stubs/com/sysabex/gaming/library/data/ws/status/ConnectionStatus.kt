/*
 * Stand-in for the quiz library com.sysabex.gaming.library (not served by any registry).
 * UNAUTHORIZED: the server refused the token; DISCONNECTED: the server could not be reached.
 */
package com.sysabex.gaming.library.data.ws.status

enum class ConnectionStatus { CONNECTED, UNAUTHORIZED, DISCONNECTED }
