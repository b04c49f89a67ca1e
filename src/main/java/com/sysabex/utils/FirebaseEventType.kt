package com.sysabex.utils

class FirebaseEventHelper {
    /**
     * Analytics events in the Google Analytics style (category, action, label), logged under
     * eventKey. The label is set by the sender before each send.
     */
    enum class EventType(val category: String, val action: String, var label: String, val eventKey: String = "GAEvent") {
        LOGIN("Üyelik", "Giriş", "", "login"),
        SELECT_CONTENT_PURCHASE("Paketler", "Satın Al", "", "select_content"),
        SHOW_PACKAGE("Paketler", "Paket Detayı", ""),
        SHOW_SUBS("Profil", "Aboneliklerim", ""),
        NEWS_SETTINGS_ENTER("Haber Ayarları", "Giriş", ""),
        NEWS_SETTINGS_EXIT("Haber Ayarları", "Çıkış", ""),
        NEWS_READ_START("Haber", "Okumaya Başladı", ""),
        NEWS_READ_COMPLETED("Haber", "Okumayı Bitirdi", ""),
        NEWS_LISTEN_START("Haber", "Dinlemeye Başladı", ""),
        NEWS_LISTEN_COMPLETED("Haber", "Dinlemeyi Bitirdi", ""),
        YAANI_READ_START("Yaani Haber", "Okumaya Başladı", ""),
        YAANI_READ_COMPLETED("Yaani Haber", "Okumayı Bitirdi", ""),
        VIDEO_START("Video", "İzlemeye Başladı", ""),
        VIDEO_COMPLETED("Video", "İzlemeyi Bitirdi", ""),
        SHARE("Haber", "Paylaş", ""),
        COMMENT("Yorum", "Yorum Yaptı", ""),
        REPORT_COMMENT("Yorum", "Şikayet Etti", ""),
        PLAYER_INFO("Oyuncu", "Oyuncu Bilgisi", ""),
        GAME("Eğlence", "Oyun", "")
    }
}
