package com.weltato.sysabexGollerCepte.horizontalpicker

import org.joda.time.DateTime

/** Told what the user (or the screen) picked in a [HorizontalPicker]: a day, or a week. */
interface DatePickerListener {
    fun onDateSelected(dateSelected: DateTime)
    fun onWeekSelected(weekSelected: Week)
}
