/*
 * Stand-in for the quiz library com.sysabex.gaming.library (not served by any registry). The
 * stand-in has one server, the one named by the system property "gollercepte.backend".
 */
package com.sysabex.gaming.library.common.constant

enum class Environment { PROD }
