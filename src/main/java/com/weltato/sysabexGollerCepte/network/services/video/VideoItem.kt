package com.weltato.sysabexGollerCepte.network.services.video

/** A video card of any source: the app's own match videos or Youtube videos. */
interface VideoItem {
    val imageUrl: String?
    val videoTitle: String?
    val videoId: String?
}
