package com.sysabex.gollercepte.interfaces

/**
 * Marker for the rows of a mixed-type list; holders check the concrete type before binding.
 */
interface RecyclerViewItemData
