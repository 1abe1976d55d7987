package com.lanvera.app.data

import com.lanvera.app.domain.DateStyle
import com.lanvera.app.domain.NumberStyle
import com.lanvera.app.domain.Sells
import com.lanvera.app.domain.Template
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A business profile row. `dirty` is local sync state and is not serialized.
 */
@Serializable
data class Business(
    override val id: String,
    val name: String,
    val email: String = "",
    val phone: String = "",
    val address: String = "",
    val website: String = "",
    val taxId: String = "",
    val currency: String = "GHS",
    val brandColor: String = "#0027B0",
    val accentColor: String = "#06C9C0",
    /** Gradient brand × accent instead of the flat brand color. */
    val gradient: Boolean = false,
    val sells: Sells = Sells.BOTH,
    val template: Template = Template.MODERN,
    val invoicePrefix: String = "INV",
    val receiptPrefix: String = "RCT",
    val quotePrefix: String = "QUO",
    val dueDays: Int = 14,
    val numberStyle: NumberStyle = NumberStyle.COMMA,
    val dateStyle: DateStyle = DateStyle.SHORT_MONTH,
    val numberDigits: Int = 4,
    val numberStart: Int = 1,
    val paymentDetails: String = "",
    val defaultNotes: String = "",
    val defaultTerms: String = "",
    val registrationNo: String = "",
    val taxInclusive: Boolean = false,
    val verifyCode: Boolean = true,
    val emailReminders: Boolean = false,
    /** Days before the due date to send a reminder. */
    val remindBefore: Int = 3,
    /** Days after the due date to send an overdue reminder. */
    val remindAfter: Int = 7,
    val logoData: String = "",
    val signatureData: String = "",
    val footerNote: String = "",
    val socials: String = "",
    override val updatedAt: Long = 0,
    val deleted: Boolean = false,
    @Transient override val dirty: Boolean = false,
) : SyncRow {
    /** Business-identity slice for a new snapshot. */
    fun snapshot(): BusinessSnapshot = BusinessSnapshot(
        name, email, phone, address, website, taxId, paymentDetails, registrationNo,
    )
}
