package com.lanvera.app.domain

/**
 * Languages Lanvera's interface can be shown in. [full] marks the ones that are
 * fully translated.
 */
enum class Language(val code: String, val own: String, val full: Boolean = false) {
    ENGLISH("en", "English", full = true),
    FRENCH("fr", "Français", full = true),
    SPANISH("es", "Español", full = true),
    PORTUGUESE("pt", "Português", full = true),
    // Not fully translated:
    AFRIKAANS("af", "Afrikaans"),
    AMHARIC("am", "አማርኛ"),
    ARABIC("ar", "العربية"),
    HAUSA("ha", "Hausa"),
    IGBO("ig", "Igbo"),
    KINYARWANDA("rw", "Ikinyarwanda"),
    SHONA("sn", "chiShona"),
    SOMALI("so", "Soomaali"),
    SWAHILI("sw", "Kiswahili"),
    TWI("ak", "Twi"),                 // Akan
    XHOSA("xh", "isiXhosa"),
    YORUBA("yo", "Yorùbá"),
    ZULU("zu", "isiZulu");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "EN" or "en-GB" find nothing.
         */
        fun of(code: String?): Language? {
            // A null code, like any code without a matching entry, gives null rather than a
            // default language.
            val c = code ?: return null
            // "tw" is looked up as "ak".
            return entries.firstOrNull { it.code == (if (c == "tw") "ak" else c) }
        }
    }
}
