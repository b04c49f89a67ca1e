/*
 * Orders push objects by pushId from largest to smallest by swapping the arguments to
 * compareValues.
 */
package com.sysabex.gollercepte.viewmodel

import com.obsalio.ObsalioPushObject

import java.util.Comparator

import kotlin.comparisons.compareValues

class PushIdDescendingComparator : Comparator<ObsalioPushObject> {
    override fun compare(o1: ObsalioPushObject, o2: ObsalioPushObject) : Int {
        return compareValues(o2.pushId, o1.pushId)
    }
}
