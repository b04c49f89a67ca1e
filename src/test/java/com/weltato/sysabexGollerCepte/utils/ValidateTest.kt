/*
 * Checks Validate's emptiness test for null and empty strings, lists, maps and arrays, where a
 * single space counts as not empty. Also checks its string equality, which treats null and "" as
 * equal and is case-sensitive.
 */
package com.weltato.sysabexGollerCepte.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidateTest {
    @Test
    fun emptinessOfEachKind() {
        assertTrue(Validate.isNullOrEmpty(null as String?))
        assertTrue(Validate.isNullOrEmpty(""))
        assertFalse(Validate.isNullOrEmpty(" "))
        assertTrue(Validate.isNullOrEmpty(emptyList<String>()))
        assertFalse(Validate.isNullOrEmpty(mapOf(1 to 2)))
        assertTrue(Validate.isNullOrEmpty(arrayOf<String>()))
    }

    @Test
    fun stringsEqualOrEmpty() {
        assertTrue(Validate.stringsEqualOrEmpty(null, ""))
        assertTrue(Validate.stringsEqualOrEmpty("push", "push"))
        assertFalse(Validate.stringsEqualOrEmpty(null, "push"))
        assertFalse(Validate.stringsEqualOrEmpty("push", null))
        assertFalse(Validate.stringsEqualOrEmpty("Push", "push"))
    }
}
