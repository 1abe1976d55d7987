package com.lanvera.app.domain

/**
 * The 26 document designs. The [family] is the name's first word. [extra] is the design's place
 * among those that need a pack (0 = free); a plan opens it while [extra] is within its "designs"
 * cap. [own] is a design's own colours (main, accent, blend), for designs that come with them.
 */
enum class Template(val en: String, val extra: Int = 0, val own: Triple<String, String, Boolean>? = null) {
    MODERN("Modern"),
    MODERN_WAVE("Wave"),
    MODERN_SIDEBAR("Sidebar"),
    MODERN_PRISM("Prism"),
    MODERN_CARDS("Cards"),
    CLASSIC("Classic"),
    CLASSIC_FRAME("Frame"),
    CLASSIC_LEDGER("Ledger"),
    CLASSIC_RIBBON("Ribbon"),
    CLASSIC_MONOGRAM("Monogram"),
    COMPACT("Compact"),
    COMPACT_SPLIT("Split"),
    COMPACT_STRIPE("Stripe"),
    COMPACT_TICKET("Ticket"),
    COMPACT_GRID("Grid"),
    PRO_CORNER("Corner", 1),
    PRO_EDGE("Edge", 2),
    PRO_ANGLE("Angle", 3),
    PRO_FLOAT("Float", 4),
    PRO_SWOOSH("Swoosh", 5),
    PRO_AURORA("Aurora", 6),
    PRO_SUMMIT("Summit", 7),
    PRO_PETAL("Petal", 8),
    PRO_FOLD("Fold", 9),
    PRO_SWELL("Swell", 10),
    PRO_BLOOM("Bloom", 11),
    ;

    val family: Family get() = Family.valueOf(name.substringBefore('_'))

    val label: String get() = t(en)
}
