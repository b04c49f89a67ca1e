package com.weltato.sysabexGollerCepte.network.services.video

/** How long (seconds, as text) the user watched a video. */
data class VideoWatchDataRequest(val videoId: String, val readTime: String)
