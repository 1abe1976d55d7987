/*
 * Holds one reminder row and turns it into two sentences: a short title for the in-app list and a
 * longer text for the device's notification bar. Both choose their wording by kind and fill
 * placeholders through t. The title also compares the reminder's date with the day passed in,
 * while the text formats amounts in the reminder's own currency and writes the date in the given
 * style.
 */
package com.lanvera.app.data

import androidx.room.ColumnInfo
import com.lanvera.app.domain.DateStyle
import com.lanvera.app.domain.Formats
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.NumberStyle
import com.lanvera.app.domain.t
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * One line in the reminders list. [posted] is whether its alert has been shown; [route] is
 * where it goes.
 */
data class Notice(
    val id: String,
    @ColumnInfo(index = true) val orgId: String,
    val kind: NoticeKind,
    val who: String = "",
    val number: String = "",
    val amount: Long = 0,
    /** Everything still owed, for the weekly summary. */
    val owed: Long = 0,
    val currency: String = "",
    val date: LocalDate? = null,
    /** The sentence shown for team activity and project tasks. */
    val message: String = "",
    val route: String = "",
    val at: Long = 0,
    val read: Boolean = false,
    val posted: Boolean = false,
) {
    /** The words shown in the list. */
    fun title(today: LocalDate): String {
        // Whole days from today to the date; a date three days ahead gives 3, yesterday gives -1,
        // and a null date counts as 0, so it reads as today.
        val days = date?.let { ChronoUnit.DAYS.between(today, it) } ?: 0L
        return when (kind) {
            // A date already passed gives negative days and falls to the past-tense line.
            NoticeKind.DUE_SOON -> when {
                days > 1 -> t("{0} is due in {1} days", number, days)
                days == 1L -> t("{0} is due tomorrow", number)
                days == 0L -> t("{0} is due today", number)
                else -> t("{0} was coming due", number)
            }
            // A due-today reminder read on a later day switches to past tense.
            NoticeKind.DUE_TODAY -> if (days == 0L) t("{0} is due today", number) else t("{0} reached its due date", number)
            NoticeKind.OVERDUE -> t("{0} is overdue", number)
            NoticeKind.LATE -> t("{0} is more than a week late", number)
            // Anything other than 0 or 1 days, past or future, uses the last-day wording.
            NoticeKind.QUOTE_ENDING -> when {
                days == 1L -> t("{0} expires tomorrow", number)
                days == 0L -> t("{0} expires today", number)
                else -> t("{0} reached its last day", number)
            }
            NoticeKind.DRAFT_READY -> t("A repeat invoice is ready")
            // A blank name falls back to a generic team label.
            NoticeKind.TEAM -> who.ifBlank { t("Your team") }
            NoticeKind.PAID -> t("{0} is paid in full", number)
            NoticeKind.WEEK -> t("Your week in figures")
            NoticeKind.ACCOUNT -> t("Sign in again to keep syncing")
            // Here who carries the item's name, while the notification text uses number for the
            // amount left.
            NoticeKind.LOW_STOCK -> t("{0} is running low", who)
            NoticeKind.TASK_DUE -> message
        }
    }

    /** The words taken to the device's notification bar. */
    fun text(number: NumberStyle = Formats.number, date: DateStyle = Formats.date): String = when (kind) {
        NoticeKind.DUE_SOON, NoticeKind.DUE_TODAY -> t("{0} owes {1}, due {2}.", who, formatMoney(amount, number), this@Notice.date?.let { date.write(it) })
        NoticeKind.OVERDUE, NoticeKind.LATE -> t("{0} owes {1}, due {2}. Send a reminder?", who, formatMoney(amount, number), this@Notice.date?.let { date.write(it) })
        NoticeKind.QUOTE_ENDING -> t("{0} has not answered your quote for {1}.", who, formatMoney(amount, number))
        NoticeKind.DRAFT_READY -> t("Check the draft for {0}, {1}, and issue it.", who, formatMoney(amount, number))
        NoticeKind.TEAM -> message // activity notices carry their sentence
        NoticeKind.PAID -> t("{0} has paid {1}.", who, formatMoney(amount, number))
        // amount is what came in last week and owed is what is still outstanding.
        NoticeKind.WEEK -> t("{0} came in last week. {1} is still owed to you.", formatMoney(amount, number), formatMoney(owed, number))
        NoticeKind.ACCOUNT -> t("Your records are safe on this phone, but are not being backed up.")
        NoticeKind.LOW_STOCK -> t("{0} left in stock. Order more?", this@Notice.number)
        NoticeKind.TASK_DUE -> t("{0}, due {1}", who, this@Notice.date?.let { date.write(it) })
    }

    private fun formatMoney(v: Long, number: NumberStyle): String = Money.format(v, currency, true, number)
}
