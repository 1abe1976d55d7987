/*
 * Gives each shown status an English name, which t turns into its label, and a tone. isOwed is
 * true for just the three states that still await money: unpaid, part paid and overdue.
 */
package com.lanvera.app.domain

enum class Display(val en: String, val tone: Tone) {
    DRAFT("Draft", Tone.NEUTRAL),
    UNPAID("Unpaid", Tone.WAITING),
    PART_PAID("Part paid", Tone.WAITING),
    OVERDUE("Overdue", Tone.BAD),
    PAID("Paid", Tone.GOOD),
    CREDITED("Credited", Tone.NEUTRAL),
    OVERPAID("Overpaid", Tone.GOOD),
    VOID("Void", Tone.BAD),
    SENT("Sent", Tone.WAITING),
    EXPIRED("Expired", Tone.NEUTRAL),
    ACCEPTED("Accepted", Tone.GOOD),
    DECLINED("Declined", Tone.NEUTRAL),
  ;

    val label get() = t(en)

    /** Money not yet received on this. */
    fun isOwed() = this == UNPAID || this == PART_PAID || this == OVERDUE
}
