package com.lanvera.app.pdf

import com.lanvera.app.data.BusinessSnapshot
import com.lanvera.app.data.ClientSnapshot
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.t

/** The data the print generator needs. */
data class PrintDoc(
    val title: String,
    val number: String,
    val stamp: String,
    val stampBad: Boolean,
    val business: BusinessSnapshot,
    val clientHeading: String,
    val client: ClientSnapshot,
    val facts: List<Pair<String, String>>,
    val items: List<LineItem>,
    val currency: String,
    val totals: List<TotalLine>,
    val headline: Pair<String, String>,
    val blocks: List<Pair<String, String>>,
    val signLabel: String,
    val prices: Boolean = true,
    val sheets: List<Grid> = emptyList(),
    /** Text to verify the document by; empty until filled by [coded]. */
    val verify: String = "",
    val report: ReportPaper? = null,
) {
    /** A copy carrying the given verify text, or [details] when it is empty. */
    fun coded(page: String): PrintDoc =
        copy(verify = if (page.isEmpty()) details() else page)

    /**
     * The document's main facts as plain text, one per line, each line
     * cut to 90 characters. Items are added while the whole stays within
     * the byte limit; the rest are summed up as a count.
     */
    fun details(): String {
        val most = 420 // byte limit of the whole text, in UTF-8
        // Header, facts and totals are always kept, and only items are dropped. Without strong
        // totals, the headline stands in.
        val lines = (listOfNotNull(
            "$title $number",
            stamp.takeIf { it.isNotEmpty() },
            "${t("From")}: ${business.name}",
            client.name.takeIf { it.isNotBlank() }?.let { "$clientHeading: $it" },
        ) + facts.map { "${it.first}: ${it.second}" } +
            totals.filter { it.strong }.map { "${it.label}: ${it.value}" }
                .ifEmpty { listOf("${headline.first}: ${headline.second}") })
            .map { it.lines().joinToString(" ").take(90) }.toMutableList()
        // The contact is the phone, or the email when the phone is blank, and nothing when both
        // are blank.
        val tail = t(
            "Made with Lanvera. To confirm that it is genuine, ask the business.",
        ) + (listOf(business.phone, business.email).firstOrNull { it.isNotBlank() }
            ?.let { " $it" }.orEmpty())
        for ((index, item) in items.withIndex()) {
            val line = "${Money.quantity(item.quantityMilli)} × " +
                "${item.name.take(60)}: ${Money.format(item.net, currency)}"
            // The tail is counted in every check, so the items kept leave room for it.
            if ((lines + line + tail).joinToString("\n")
                    .toByteArray(Charsets.UTF_8).size > most) {
                // This counts the items not yet added: with 5 items of which 2 fit, it reads "And
                // 3 more".
                lines += t("And {0} more", items.size - index)
                break
            }
            lines += line
        }
        return (lines + tail).joinToString("\n")
    }
}
