/*
 * Room calls each pair here to store a column that is not a primitive as text and to rebuild it on
 * read, so both halves of a pair must agree, because rows written by one are read back by the
 * other. Nullable dates and snapshots stay null in both directions. Lists and maps are never null,
 * and an empty one is stored as "[]" or "{}".
 */
package com.lanvera.app.data

import androidx.room.TypeConverter
import com.lanvera.app.domain.AppliedTax
import com.lanvera.app.domain.LineItem
import java.time.LocalDate
import kotlinx.serialization.json.Json

/**
 * Room column converters: dates as ISO text (so text order is date order), snapshots, lines,
 * taxes and received counts as JSON.
 */
class Converters {
    /**
     * Unknown keys are skipped on decode, so stored JSON that holds fields a class no longer
     * declares still reads.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @TypeConverter fun date(d: LocalDate?): String? = d?.toString()
    /**
     * LocalDate.parse throws on text that is not an ISO date, so a damaged date column fails the
     * whole row read.
     */
    @TypeConverter fun toDate(s: String?): LocalDate? = s?.let(LocalDate::parse)

    @TypeConverter fun client(c: ClientSnapshot?): String? = c?.let { json.encodeToString(it) }
    @TypeConverter fun toClient(s: String?): ClientSnapshot? = s?.let { json.decodeFromString<ClientSnapshot>(it) }

    @TypeConverter fun business(b: BusinessSnapshot?): String? = b?.let { json.encodeToString(it) }
    @TypeConverter fun toBusiness(s: String?): BusinessSnapshot? = s?.let { json.decodeFromString<BusinessSnapshot>(it) }

    @TypeConverter fun items(items: List<LineItem>): String = json.encodeToString(items)
    @TypeConverter fun toItems(s: String): List<LineItem> = json.decodeFromString(s)

    @TypeConverter fun taxes(taxes: List<AppliedTax>): String = json.encodeToString(taxes)
    @TypeConverter fun toTaxes(s: String): List<AppliedTax> = json.decodeFromString(s)

    /** Order.received: milli-quantities by line id. */
    @TypeConverter fun counts(counts: Map<String, Long>): String = json.encodeToString(counts)
    @TypeConverter fun toCounts(s: String): Map<String, Long> = json.decodeFromString(s)
}
