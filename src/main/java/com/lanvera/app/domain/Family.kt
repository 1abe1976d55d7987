package com.lanvera.app.domain

/** The invoice template families, with an English name and description that are translated on read. */
enum class Family(val en: String, val aboutEn: String) {
    MODERN("Modern", "Bold colour and open space"),
    CLASSIC("Classic", "Formal, with serif lettering"),
    COMPACT("Compact", "Small type that fits more on a page"),
    PRO("Premium", "Rich layouts that come with the Growth and Scale packs");

    /**
     * Looked up through t on every read, so labels follow the current language; the English text
     * is the key.
     */
    val about: String get() = t(aboutEn)
    val label: String get() = t(en)
}
