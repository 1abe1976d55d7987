package com.lanvera.app.domain

/// member roles and what each may do.
/// sells = may make sales, banks = may handle money,
/// manages = may manage the org.
enum class Role(val en: String, val canSell: Boolean, val canBank: Boolean, val canManage: Boolean) {
    /**
     * OWNER and ADMIN carry the same flags.
     */
    OWNER("Owner", true, true, true),
    ADMIN("Admin", true, true, true),
    STAFF("Staff", true, true, false),
    SALES("Sales", true, false, false),
    ACCOUNTANT("Accountant", false, true, false),
    VIEWER("Viewer", false, false, false);

    val label: String get() = t(en)
    /**
     * An accountant may correct without managing.
     */
    val canCorrect: Boolean get() = canManage || this == ACCOUNTANT
    /**
     * True for every role but VIEWER.
     */
    val canWrite: Boolean get() = canSell || canBank
}
