package com.weltato.sysabexGollerCepte.horizontalpicker

/** A week (round) cell of a [HorizontalPicker]; week is its 1-based number. */
class Week(val week: Int)
