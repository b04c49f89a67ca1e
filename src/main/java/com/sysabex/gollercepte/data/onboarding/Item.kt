package com.sysabex.gollercepte.data.onboarding

/** One onboarding page. imageUrl is a URL, or a drawable id for pages built in the app. */
data class Item(val title: String?, val description: String?, val imageUrl: Any?)
