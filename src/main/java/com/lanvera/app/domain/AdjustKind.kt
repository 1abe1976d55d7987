/*
 * Lists four kinds of adjustment to what a client owes. Each kind holds English text that t turns
 * into its label and description, and a two-letter prefix.
 */
package com.lanvera.app.domain

/**
 * What kind of adjustment was made to the money a client owes.
 */
enum class AdjustKind(val en: String, val aboutEn: String) {
    CREDIT("Credit note", "Lowers what the client owes"),
    DEBIT("Debit note", "Adds to what the client owes"),
    REFUND("Refund", "Money you gave back"),
    WITHHELD("Tax withheld", "Tax the client pays to the state for you"),
    ;

    val label get() = t(en)

    val about get() = t(aboutEn)

    /**
     * The when has no else branch, so a new kind will not compile until it is given a prefix.
     */
    val prefix
        get() =
            when (this) {
                CREDIT -> "CN"
                DEBIT -> "DN"
                REFUND -> "RF"
                WITHHELD -> "WT"
            }
}
